package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.Decision
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.InternalValidationMethod
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime

/**
 * Represents the internal result of a transaction.
 *
 * The fields mirror the public TransactionResult one for one (see TransactionResultMapper), with
 * internal types in place of the public enums and currency. Every field has a default, so a
 * result that is never filled in reads as a denied sale.
 * @property result transaction result. See [Decision].
 * @property type transaction type. See [InternalTransactionType].
 * @property readingType how the card was read. See [InternalReadingType].
 * @property visaContactless a Visa card read contactless.
 * @property merchantCode merchant code (FUC).
 * @property commerceName commerce name.
 * @property commerceAddress commerce address.
 * @property commerceTown commerce town.
 * @property commerceProvince commerce province.
 * @property commerceNumber commerce number.
 * @property serialNumber device serial number.
 * @property datetime date and time of the transaction.
 * @property cardCardholderName cardholder name.
 * @property cardPAN card number.
 * @property cardSequenceNumber card sequence number.
 * @property cardAID card application identifier.
 * @property cardAIDLabel card application label.
 * @property transactionNumber transaction number.
 * @property terminalType terminal type.
 * @property pinOnlineRequested the PIN was requested online.
 * @property amount amount in minor units.
 * @property currency currency of the amount. See [InternalCurrency].
 * @property bankName bank name.
 * @property arcCode authorization response code.
 * @property authorizationCode authorization code.
 * @property operationNumber operation number.
 * @property validationMethod cardholder validation method. See [InternalValidationMethod].
 * @property signatureBitmap the captured signature, if any.
 * @property transactionMethod transaction method.
 * @property dccAmount amount in the DCC currency.
 * @property dccCurrency DCC currency.
 * @property dccMessage DCC message.
 * @property reference transaction reference.
 * @property deniedCode code of a denial.
 * @property deniedDescription description of a denial.
 * @property generatedByAPI the result was produced by the web API.
 * @property transactionHash transaction hash.
 * @property donationResult result of the donation made with the transaction.
 * @property applicationId application identifier reported by the device.
 * @property applicationLabel application label reported by the device.
 * @property hexData EMV data reported by the device, decoded from hex.
 * @property emvSeq EMV sequence reported by the device.
 * @property reversal reversal flag reported by the device.
 * @property foreignCode numeric code of the foreign (DCC) currency.
 * @property responseData response data of the device exchange.
 */
class InternalTransactionResult {
    var result: Decision = Decision.DENIED
    var type: InternalTransactionType = InternalTransactionType.SALE
    var readingType: InternalReadingType = InternalReadingType.NONE
    var visaContactless: Boolean = false
    var merchantCode: String = ""
    var commerceName: String = ""
    var commerceAddress: String = ""
    var commerceTown: String = ""
    var commerceProvince: String = ""
    var commerceNumber: String = ""
    var serialNumber: String = ""
    var datetime: LocalDateTime = DateTimes.currentLocalDateTime()

    var cardCardholderName: String = ""
    var cardPAN: String = ""
    var cardSequenceNumber: String = ""
    var cardAID: String = ""
    var cardAIDLabel: String = ""

    var transactionNumber: String = ""
    var terminalType: String = ""
    var pinOnlineRequested: Boolean = false

    var amount: Long = 0
    var currency: InternalCurrency? = null

    var bankName: String = ""
    var arcCode: String = ""
    var authorizationCode: String = ""
    var operationNumber: String = ""

    var validationMethod: InternalValidationMethod = InternalValidationMethod.NO_PIN_NO_SIGNATURE
    var signatureBitmap: ByteArray? = null

    var transactionMethod: String = ""

    var dccAmount: Long? = null
    var dccCurrency: InternalCurrency? = null
    var dccMessage: String? = null

    var reference: String? = null

    var deniedCode: String? = null
    var deniedDescription: String? = null

    var generatedByAPI: Boolean = false

    var transactionHash: String? = null

    var donationResult: InternalDonationResult? = null

    var applicationId: String = ""
    var applicationLabel: String = ""
    var hexData: String = ""
    var emvSeq: String = ""
    var reversal: String = ""
    var foreignCode: String = ""
    var responseData: String = ""
}
