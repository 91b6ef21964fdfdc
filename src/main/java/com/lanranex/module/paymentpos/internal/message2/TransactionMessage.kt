package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.CardBrand
import com.lanranex.module.paymentpos.internal.protocol.CardReadMode
import com.lanranex.module.paymentpos.internal.protocol.CardResult
import com.lanranex.module.paymentpos.internal.protocol.EmvMode
import com.lanranex.module.paymentpos.internal.protocol.TagDirection
import com.lanranex.module.paymentpos.internal.protocol.TlvParser
import com.lanranex.module.paymentpos.internal.protocol.TransactionKind

/**
 * Represents a protocol message that handles payment transaction information,
 * including card data, the card result, and EMV tags from the device's TLV structure.
 *
 * @param code Message code identifier.
 * @param payload Raw binary payload associated with this message.
 * @param device Device associated with the message.
 */
abstract class TransactionMessage(
    code: String,
    payload: ByteArray,
    device: Connection
) : Message(code, payload) {

    /** The card's EMV tags, parsed from TLV. */
    var emvTags: TlvParser? = null

    /** Card BIN (the first digits of the card number). */
    var cardBin: String? = null

    /** Merchant identifier. */
    var merchantId: String? = null

    /** Transaction type as imported from the device. */
    var transactionType: String? = null

    /** Parsed transaction type converted to [EmvMode]. */
    val transactionTypeEnum get() = EmvMode.fromValue(transactionType)

    /** Raw card read mode code. */
    var readMode: String? = null

    /** Card read mode parsed from [readMode]. */
    val cardReadMode get() = CardReadMode.fromValue(readMode)

    /** Transaction amount as string. */
    var amount: String? = null

    /** PIN block. */
    var pinBlock: String? = null

    /** Sequence number assigned by the POS device. */
    var sequenceNumber: Int? = null

    /** Card type as reported by the device. */
    var cardType: String? = null

    /** Parsed card brand from [cardType]. */
    val cardBrand get() = CardBrand.fromValue(cardType)

    /** Cardholder verification method results (the value of EMV tag 9F34). */
    var cvmResults: String? = null

    /** Card expiry date. */
    var expiryDate: String? = null

    /** Track 2 data from magnetic stripe. */
    var track2: String? = null

    /** Indicates whether the transaction was reversed. */
    var reversal: Boolean? = null

    /** Indicates whether the transaction was performed offline. */
    var offline: Boolean? = null

    /** Date and time of the transaction as string. */
    var dateTime: String? = null

    /** Receipt number. */
    var receiptNumber: String? = null

    /** Two-character receipt number that follows the tagged CVM results in 0010. */
    var shortReceiptNumber: String? = null

    /** System Trace Audit Number. */
    var stan: String? = null

    /** Acquirer identifier. */
    var acquirerId: String? = null

    /** Error code returned by the device. */
    var errorCode: Short? = null

    /** Processed message from the device. */
    var message: String? = null

    /** Host identifier. */
    var hostId: String? = null

    /** Cardholder name. */
    var cardholderName: String? = null

    /** Authorisation identifier. */
    var authorisationId: String? = null

    /** Result code of the card operation. */
    var cardResultCode: String? = null

    /** Card result parsed from [cardResultCode]. */
    val cardResult get() = CardResult.fromValue(cardResultCode)

    /** Generic tag field. */
    var tag: String? = null

    /** Transaction description. */
    var description: String? = null

    /** Transaction reference. */
    var reference: String? = null

    /** One-character indicator that ends the fixed fields of 0300 from PUP_1_8_4 on. */
    var indicator: String? = null

    /** Extra field for donations (if available). */
    val donations by lazy {
        // Evaluated on first access and then cached. Read before parseFields has run, it stays
        // null even after fields are parsed later.
        getField(device, TransactionKind.DONATIONS, TagDirection.IN)
    }

    /**
     * Copies relevant fields from a simple [InputResultMessage] and
     * invokes [onMessageCopied].
     */
    fun copyFrom(messageIncomingRequestPINOnline: InputResultMessage) {
        // Copies only these five fields. Every other field keeps its own value.
        hostId = messageIncomingRequestPINOnline.hostId
        pinBlock = messageIncomingRequestPINOnline.pinBlock
        acquirerId = messageIncomingRequestPINOnline.acquirerId
        errorCode = messageIncomingRequestPINOnline.errorCode
        message = messageIncomingRequestPINOnline.message

        // Runs after the copy so overrides see the new values.
        onMessageCopied()
    }

    /**
     * Called after copying fields from another message.
     * Subclasses can override it to perform final processing.
     */
    protected open fun onMessageCopied() {}
}
