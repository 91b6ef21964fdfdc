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

    /**
     * Each field holds an empty default message until parse replaces it.
     */
    class TagListBuilder {
        private var headerTlv: AuthorisationMessage = AuthorisationMessage()
        private var dataTlv: ResultMessage = ResultMessage()
        private var bodyTlv: ReferenceMessage = ReferenceMessage()
        private var signatureTlv: ReceiptMessage = ReceiptMessage()
        private var trailerTlv: CardReadMessage = CardReadMessage()
        private var footerTlv: TransactionMessage = TransactionMessage()
        private var extraTlv: DisplayMessage = DisplayMessage()

        companion object {
            @JvmStatic
            fun encodeTags(tagListFrame: TagListFrame, tagList: HashMap<String, String>): String {
                var message = ""
                for ((key, value) in tagList) {
                    // Tag, then the value's byte length as its last two hex digits, then the value
                    message +=
                        key + ConversionUtils.intToHexString(value.length / 2).substring(6) + value

                }
                return message
            }

        }

        fun getHeaderTlv(): AuthorisationMessage {
            return headerTlv
        }

        fun getDataTlv(): ResultMessage {
            return dataTlv
        }

        fun getBodyTlv(): ReferenceMessage {
            return bodyTlv
        }

        fun getSignatureTlv(): ReceiptMessage {
            return signatureTlv
        }

        fun getTrailerTlv(): CardReadMessage {
            return trailerTlv
        }

        fun getFooterTlv(): TransactionMessage {
            return footerTlv
        }

        fun getExtraTlv(): DisplayMessage {
            return extraTlv
        }

        /** The host's decision record. */
        fun header(): ResultMessage = dataTlv

        /** The record with the host's reason code (e.g. "0195"). */
        fun reason(): ReferenceMessage = bodyTlv

        /** The card read record. */
        fun card(): CardReadMessage = trailerTlv

        /**
         * Each decoded message is stored by its tag. Unknown tags are ignored, and a repeated tag
         * keeps the last one. Tags that are absent keep their previous value. If a tag's message
         * is not the expected type, the cast throws ClassCastException.
         */
        fun parse(frame: ByteArray) {
            val frameDecoder = FrameDecoder()
            frameDecoder.parse(frame)
            for (message in frameDecoder.frames) {
                when (message.tag.toInt()) {
                    26 -> headerTlv = message as AuthorisationMessage
                    42 -> dataTlv = message as ResultMessage
                    159 -> bodyTlv = message as ReferenceMessage
                    74 -> signatureTlv = message as ReceiptMessage
                    90 -> trailerTlv = message as CardReadMessage
                    154 -> footerTlv = message as TransactionMessage
                    123 -> extraTlv = message as DisplayMessage
                }
            }
        }
    }
}
