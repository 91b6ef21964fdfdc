package com.lanranex.module.paymentpos.internal.flow

import com.lanranex.module.paymentpos.internal.config.TransactionRequest
import com.lanranex.module.paymentpos.internal.decision.DecisionStatus
import com.lanranex.module.paymentpos.internal.settings.Answer
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.TransactionParameter
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType

/**
 * State of one transaction: its parameters, and what the terminal and the payment host answered,
 * filled in by the engine as the exchange goes on. MessageBuilder reads it to build the result.
 *
 * @param parameters [HashMap] The transaction parameters (TransactionParameter names)
 */
internal class PaymentRequest(parameters: HashMap<String, String>) : TransactionRequest(parameters) {
    /**
     * The transaction type (same as [transactionType]).
     */
    val requestType: InternalTransactionType get() = transactionType

    /**
     * How the card was read.
     */
    var readingType: InternalReadingType = InternalReadingType.NONE

    /**
     * Response data of the terminal for this transaction.
     */
    var responseData: String = ""

    /**
     * Whether the caller asked for a donation (DONATION_REQUEST = YES).
     */
    val donationRequested: Boolean = get(TransactionParameter.DONATION_REQUEST) == Answer.YES.name

    /**
     * Whether the PIN of a swiped card went online with the host request.
     */
    var pinOnline: Boolean = false

    /**
     * The authorization exchange with the payment host.
     */
    val protocol = HostExchange()

    /**
     * The donation that goes with the transaction.
     */
    val donation = DonationState()

    /**
     * The request sent to the payment host ([header]) and what the terminal and the host gave
     * back ([body]): the card data and the host's answer.
     */
    class HostExchange {
        val header = RequestHeader()
        val body = ResponseBody()

        /**
         * Whether the answer carries an amount in a foreign currency (DCC).
         */
        val hasForeignCurrency: Boolean get() = body.foreign.amountText.isNotEmpty()
    }

    class RequestHeader {
        val amountInfo = AmountInfo()
        val cvm = Cvm()
    }

    /**
     * @property code [String] Numeric ISO 4217 currency code of the amount
     */
    class AmountInfo {
        var code: String = ""
    }

    /**
     * @property type [String] Cardholder verification method result
     */
    class Cvm {
        var type: String = ""
    }

    class ResponseBody {
        val amount = Amount()
        val card = Card()
        val merchant = Merchant()
        val tags = Tags()
        val service = Service()
        val foreign = Foreign()
    }

    /**
     * @property decision [DecisionStatus] The host's decision, null until it answered
     * @property amountText [String] The authorized amount, in minor units
     * @property reference [String] The transaction reference the host gave back
     */
    class Amount {
        var decision: DecisionStatus? = null
        var amountText: String = ""
        var reference: String = ""
    }

    /**
     * @property cryptogramType [String] The card's cryptogram type ("AAC", "TC", "ARQC")
     */
    class Card {
        var applicationId: String = ""
        var applicationLabel: String = ""
        var cryptogramType: String = ""
    }

    class Merchant {
        var bankName: String = ""
        var authorizationCode: String = ""
        var operationNumber: String = ""
        var name: String = ""
        var address: String = ""
        var town: String = ""
        var province: String = ""
        var commerceNumber: String = ""
        var cardholderName: String = ""
        var cardPan: String = ""
        var flag: String = ""
    }

    /**
     * @property data [String] The EMV data, hex text
     */
    class Tags {
        var data: String = ""
        var cardSequenceNumber: String = ""
        var transactionNumber: String = ""
        var cardAid: String = ""
        var cardAidLabel: String = ""
        var emvSeq: String = ""
    }

    /**
     * @property dateTime [String] Date and time of the operation, "yyyyMMddHHmmss"
     */
    class Service {
        var merchantCode: String = ""
        var deviceLabel: String = ""
        var dateTime: String = ""
    }

    /**
     * @property alpha [String] Alphabetic ISO 4217 code of the foreign currency
     */
    class Foreign {
        var amountText: String = ""
        var alpha: String = ""
        var code: String = ""
    }

    /**
     * @property donationHost [DonationExchange] The donation exchange with the host, null when none
     */
    class DonationState {
        var hasDonation: Boolean = false
        var donationHost: DonationExchange? = null
    }

    class DonationExchange {
        val request = RequestHeader()
        val response = DonationResponse()
    }

    class DonationResponse {
        val amount = Amount()
        val header = Note()
        val body = Receipt()
        val service = Service()
    }

    class Note {
        var deniedCode: String = ""
        var deniedDescription: String = ""
    }

    class Receipt {
        var bankName: String = ""
        var authorizationCode: String = ""
        var operationNumber: String = ""
        var commerceName: String = ""
        var commerceNumber: String = ""
    }
}
