package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime

/**
 * Represents an internal transaction request.
 *
 * @property type transaction type. See [InternalTransactionType].
 * @property mode reading mode. See [InternalReadingType].
 * @property confirmed indicates whether the transaction is confirmed.
 * @property pin personal identification number for the transaction.
 * @property receiptNumber unique identifier for the transaction receipt.
 * @property terminalId identifier for the terminal used in the transaction.
 * @property operator identifier for the operator handling the transaction.
 * @property batch identifier for the batch the transaction belongs to.
 * @property note additional notes or comments for the transaction.
 * @property startTime start time of the transaction.
 * @property originCode origin code for the transaction.
 * @property tag tag associated with the transaction.
 * @property label label for the transaction.
 * @property authCode authorization code for the transaction.
 * @property customerRef customer reference for the transaction.
 * @property profile profile associated with the transaction.
 * @property amount amount of the transaction.
 * @property currency currency used for the transaction. See [InternalCurrency].
 * @property cardholder name of the cardholder involved in the transaction.
 * @property merchantRef merchant reference for the transaction.
 * @property sequence sequence number of the transaction.
 * @property transactionId unique identifier for the transaction.
 */
class InternalTransactionRequest {
    /**
     * See [InternalTransactionType].
     */
    var type: InternalTransactionType = InternalTransactionType.SALE

    /**
     * Reading type used by the payment application. See [InternalReadingType].
     */
    var mode: InternalReadingType = InternalReadingType.NONE

    /**
     * Indicates whether the transaction is confirmed.
     */
    var confirmed: Boolean = false

    /**
     * The personal identification number for the transaction.
     */
    var pin: String = ""

    /**
     * The transaction receipt number.
     */
    var receiptNumber: String = ""

    /**
     * The identifier for the terminal used in the transaction.
     */
    var terminalId: String = ""

    /**
     * The identifier for the operator handling the transaction.
     */
    var operator: String = ""

    /**
     * The identifier for the batch to which the transaction belongs.
     */
    var batch: String = ""

    /**
     * Additional notes or comments for the transaction.
     */
    var note: String = ""

    /**
     * The start time of the transaction.
     */
    var startTime: LocalDateTime = DateTimes.currentLocalDateTime()

    /**
     * The origin code for the transaction.
     */
    var originCode: String = ""

    /**
     * The tag associated with the transaction.
     */
    var tag: String = ""

    /**
     * The label for the transaction.
     */
    var label: String = ""

    /**
     * The authorization code for the transaction.
     */
    var authCode: String = ""

    /**
     * The customer reference for the transaction.
     */
    var customerRef: String = ""

    /**
     * The profile associated with the transaction.
     */
    var profile: String = ""

    /**
     * The amount of the transaction.
     */
    var amount: Long = 0

    /**
     * The currency used for the transaction. See [InternalCurrency].
     */
    var currency: InternalCurrency? = null

    /**
     * The name of the cardholder involved in the transaction.
     */
    var cardholder: String = ""

    /**
     * The merchant reference for the transaction.
     */
    var merchantRef: String = ""

    /**
     * The sequence number of the transaction.
     */
    var sequence: String = ""

    /**
     * The unique identifier for the transaction.
     */
    var transactionId: String? = null
}
