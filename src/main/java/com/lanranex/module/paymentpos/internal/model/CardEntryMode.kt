package com.lanranex.module.paymentpos.internal.model

import com.lanranex.module.paymentpos.internal.settings.InternalReadingType

/**
 * How the card was read, as the request's PaymentMessage and the host's CardReadMessage name it.
 */
typealias CardEntryMode = InternalReadingType
