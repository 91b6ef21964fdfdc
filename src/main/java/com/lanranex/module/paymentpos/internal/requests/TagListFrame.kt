/*
 * Encodes outgoing tags as tag-length-value text and decodes an incoming frame into typed records.
 * encodeTags joins each map entry as tag, one-byte hex length and value. parse runs FrameDecoder
 * over the raw bytes and stores one record per recognised tag number in TagListBuilder's fields,
 * which the getters and short accessors expose. Every field starts as an empty default record, so
 * a tag absent from the frame leaves that default in place.
 */
package com.lanranex.module.paymentpos.internal.requests

import com.lanranex.module.paymentpos.internal.checksum.FrameDecoder
import com.lanranex.module.paymentpos.internal.messages3.AuthorisationMessage
import com.lanranex.module.paymentpos.internal.messages3.CardReadMessage
import com.lanranex.module.paymentpos.internal.messages3.DisplayMessage
import com.lanranex.module.paymentpos.internal.messages3.ReceiptMessage
import com.lanranex.module.paymentpos.internal.messages3.ReferenceMessage
import com.lanranex.module.paymentpos.internal.messages3.ResultMessage
import com.lanranex.module.paymentpos.internal.messages3.TransactionMessage
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

interface TagListFrame {

    /**
     * Adds [tag] with its hex [value] to the tags this frame sends.
     */
    fun putTag(tag: String, value: String)

    class TagListBuilder {
        private var authorisationTlv: AuthorisationMessage = AuthorisationMessage()
        private var resultTlv: ResultMessage = ResultMessage()
        private var referenceTlv: ReferenceMessage = ReferenceMessage()
        private var receiptTlv: ReceiptMessage = ReceiptMessage()
        private var cardReadTlv: CardReadMessage = CardReadMessage()
        private var transactionTlv: TransactionMessage = TransactionMessage()
        private var displayTlv: DisplayMessage = DisplayMessage()

        companion object {
            @JvmStatic
            fun encodeTags(tagListFrame: TagListFrame, tagList: HashMap<String, String>): String {
                var message = ""
                // The byte length is half the value's hex character count, rounded down for odd
                // lengths; tag "9F02" with value "000000001000" (six bytes) encodes as
                // "9F0206000000001000".
                for ((key, value) in tagList) {
                    // Tag, then the value's byte length as its last two hex digits, then the value
                    message +=
                        key + ConversionUtils.intToHexString(value.length / 2).substring(6) + value

                }
                return message
            }

        }

        fun getAuthorisationTlv(): AuthorisationMessage {
            return authorisationTlv
        }

        fun getResultTlv(): ResultMessage {
            return resultTlv
        }

        fun getReferenceTlv(): ReferenceMessage {
            return referenceTlv
        }

        fun getReceiptTlv(): ReceiptMessage {
            return receiptTlv
        }

        fun getCardReadTlv(): CardReadMessage {
            return cardReadTlv
        }

        fun getTransactionTlv(): TransactionMessage {
            return transactionTlv
        }

        fun getDisplayTlv(): DisplayMessage {
            return displayTlv
        }

        /** The host's decision record. */
        fun result(): ResultMessage = resultTlv

        /** The record with the host's reason code (e.g. "0195"). */
        fun reason(): ReferenceMessage = referenceTlv

        /** The card read record. */
        fun card(): CardReadMessage = cardReadTlv

        // A new decoder is used on each call, but fields set by an earlier parse stay unless this
        // frame overwrites them.
        fun parse(frame: ByteArray) {
            val frameDecoder = FrameDecoder()
            frameDecoder.parse(frame)
            for (message in frameDecoder.records) {
                // The tag is read as a decimal number and 26, 42, 159, 74, 90, 154 and 123 fill
                // the seven fields. Other tags are skipped, and a later record with the same tag
                // replaces an earlier one. Each cast assumes FrameDecoder built the matching
                // record class for that tag.
                when (message.tag.toInt()) {
                    26 -> authorisationTlv = message as AuthorisationMessage
                    42 -> resultTlv = message as ResultMessage
                    159 -> referenceTlv = message as ReferenceMessage
                    74 -> receiptTlv = message as ReceiptMessage
                    90 -> cardReadTlv = message as CardReadMessage
                    154 -> transactionTlv = message as TransactionMessage
                    123 -> displayTlv = message as DisplayMessage
                }
            }
        }
    }
}
