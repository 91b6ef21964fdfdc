package com.lanranex.module.paymentpos.internal.flow

import com.lanranex.module.paymentpos.internal.message2.TransactionMessage
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType

/**
 * State of a card read, handed to MessageBuilder.buildCardReadResult when the read ends.
 *
 * @property readingType [InternalReadingType] How the card was read
 * @property pending [TransactionMessage] The card data message the terminal sent, or null when
 * the read gave none
 */
internal class SessionState(var readingType: InternalReadingType, var pending: TransactionMessage? = null)
