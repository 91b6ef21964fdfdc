package com.lanranex.module.paymentpos.internal.model

import com.lanranex.module.paymentpos.internal.types.Mode

/**
 * Operating mode of the payment, sent in PaymentMessage as a one-character code.
 */
typealias ModeType = Mode
