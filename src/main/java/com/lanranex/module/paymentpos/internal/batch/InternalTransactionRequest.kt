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
 * @property readingType how the card was read. See [InternalReadingType].
 * @property visaContactless a Visa card read contactless.
 * @property commerceName commerce name.
 * @property commerceAddress commerce address.
 * @property commerceTown commerce town.
 * @property commerceProvince commerce province.
 * @property commerceNumber commerce number.
 * @property serialNumber serial number of the terminal.
 * @property datetime date and time of the transaction.
 * @property cardholderName cardholder name read from the card.
 * @property cardPAN card number (PAN).
 * @property cardSequenceNumber card (PAN) sequence number.
 * @property cardAID application identifier (AID) of the card.
 * @property cardAIDLabel application label of the card.
 * @property transactionNumber transaction number.
 * @property amount amount of the transaction.
 * @property currency currency used for the transaction. See [InternalCurrency].
 * @property bankName bank name the host gave.
 * @property authorizationCode authorization code the host gave.
 * @property operationNumber operation number the host gave.
 * @property reference customer reference the host sent back.
 */
class InternalTransactionRequest {
    /**
     * See [InternalTransactionType].
     */
    var type: InternalTransactionType = InternalTransactionType.SALE

    /**
     * How the card was read. See [InternalReadingType].
     */
    var readingType: InternalReadingType = InternalReadingType.NONE

    /**
     * Whether a Visa card was read contactless.
     */
    var visaContactless: Boolean = false

    /**
     * The commerce name.
     */
    var commerceName: String = ""

    /**
     * The commerce address.
     */
    var commerceAddress: String = ""

    /**
     * The commerce town.
     */
    var commerceTown: String = ""

    /**
     * The commerce province.
     */
    var commerceProvince: String = ""

    /**
     * The commerce number.
     */
    var commerceNumber: String = ""

    /**
     * The serial number of the terminal.
     */
    var serialNumber: String = ""

    /**
     * The date and time of the transaction.
     */
    var datetime: LocalDateTime = DateTimes.currentLocalDateTime()

    /**
     * The cardholder name read from the card.
     */
    var cardholderName: String = ""

    /**
     * The card number (PAN).
     */
    var cardPAN: String = ""

    /**
     * The card (PAN) sequence number.
     */
    var cardSequenceNumber: String = ""

    /**
     * The application identifier (AID) of the card.
     */
    var cardAID: String = ""

    /**
     * The application label of the card.
     */
    var cardAIDLabel: String = ""

    /**
     * The transaction number.
     */
    var transactionNumber: String = ""

    /**
     * The amount of the transaction.
     */
    var amount: Long = 0

    /**
     * The currency used for the transaction. See [InternalCurrency].
     */
    var currency: InternalCurrency? = null

    /**
     * The bank name the host gave.
     */
    var bankName: String = ""

    /**
     * The authorization code the host gave.
     */
    var authorizationCode: String = ""

    /**
     * The operation number the host gave.
     */
    var operationNumber: String = ""

    /**
     * The customer reference the host sent back.
     */
    var reference: String? = null
}
