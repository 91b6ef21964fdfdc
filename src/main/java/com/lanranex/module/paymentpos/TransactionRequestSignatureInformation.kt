/*
 * Carries the data of a transaction whose signature is requested, handed to
 * Events.Transaction.onTransactionRequestSignature, which is answered through
 * PaymentPOS.returnTransactionRequestedSignature. Every field has a default, so an unfilled object
 * reads as a sale with no card data and no amount.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime

/**
 * Data of a transaction whose cardholder signature is requested. The fields have the same
 * meaning as in [TransactionResult].
 */
class TransactionRequestSignatureInformation {
    var type: TransactionType = TransactionType.SALE
    var readingType: ReadingType = ReadingType.NONE
    var isVISAContactless: Boolean = false
    var commerceName: String = ""
    var commerceAddress: String = ""
    var commerceTown: String = ""
    var commerceProvince: String = ""
    var commerceNumber: String = ""
    var serialNumber: String = ""
    /**
     * Set once, when the object is built, by DateTimes.currentLocalDateTime.
     */
    var datetime: LocalDateTime = DateTimes.currentLocalDateTime()

    var cardCardholderName: String = ""
    var cardPAN: String = ""
    var cardSequenceNumber: String = ""
    var cardAID: String = ""
    var cardAIDLabel: String = ""

    var transactionNumber: String = ""

    /**
     * Amount in minor units, for example 1250 for 12.50.
     */
    var amount: Long = 0
    var currency: Currency? = null

    var bankName: String = ""
    var authorizationCode: String = ""
    var operationNumber: String = ""

    var reference: String? = null
}
