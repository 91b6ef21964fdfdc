/*
 * Holds the outcome of one payment terminal transaction as a mutable record that code fills field
 * by field and encodes with kotlinx.serialization.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
class TransactionResult {
    /**
     * With these defaults, a new instance reads as a denied sale with no card reading until a
     * caller overwrites them.
     */
    var result: TransactionResultType = TransactionResultType.DENIED
    var type: TransactionType = TransactionType.SALE
    var readingType: ReadingType = ReadingType.NONE
    var isVISAContactless: Boolean = false
    var merchantCode: String  = ""
    var commerceName: String = ""
    var commerceAddress: String = ""
    var commerceTown: String = ""
    var commerceProvince: String = ""
    var commerceNumber: String = ""
    var serialNumber: String = ""
    /**
     * LocalDateTime needs an explicit serializer, so it is written as an ISO 8601 string; the
     * default is the local time when the object is built.
     */
    @Serializable(with = LocalDateTimeIso8601Serializer::class)
    var datetime: LocalDateTime = DateTimes.currentLocalDateTime()

    var cardCardholderName: String = ""
    var cardPAN: String = ""
    var cardSequenceNumber: String = ""
    var cardAID: String = ""
    var cardAIDLabel: String = ""

    var transactionNumber: String = ""
    var terminalType: String = ""
    var isPINOnlineRequested: Boolean = false

    var amount: Long = 0
    /**
     * Nullable, so a result can hold an amount while its currency is still unset.
     */
    var currency: Currency? = null

    var bankName: String = ""
    var arcCode: String = ""
    var authorizationCode: String = ""
    var operationNumber: String = ""

    var validationMethod: TransactionValidationMethod = TransactionValidationMethod.NO_PIN_NO_SIGNATURE
    var signatureBitmap: ByteArray? = null

    var transactionMethod: String = ""

    /**
     * These dcc fields stay null unless a caller assigns them.
     */
    var dccAmount: Long? = null
    var dccCurrency: Currency? = null
    var dccMessage: String? = null

    var reference: String? = null

    /**
     * Null unless a caller sets a denial code and text.
     */
    var deniedCode: String? = null
    var deniedDescription: String? = null

    var isGeneratedByAPI: Boolean = false

    var transactionHash: String? = null

    var donationResult: DonationResult? = null
}
