package com.lanranex.module.paymentpos.internal.framing

import com.lanranex.module.paymentpos.internal.message2.Signature
import com.lanranex.module.paymentpos.internal.protocol.CardType
import com.lanranex.module.paymentpos.internal.protocol.MessageType
import com.lanranex.module.paymentpos.internal.protocol.StatusCode
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Message contract for frame and payload containers.
 */
internal interface PosMessage {

    /**
     * Raw four-character code from which [messageType] is resolved.
     */
    var frameCode: String?

    /**
     * Normalized message type.
     */
    var messageType: MessageType?

    /**
     * Declared payload length, if present.
     */
    var length: Int?

    /**
     * Raw two-character code from which [imageFormat] is resolved.
     */
    var formatCode: String?

    /**
     * Image format of the signature the message carries.
     */
    var imageFormat: StatusCode?

    /**
     * Raw payload bytes carried by the message.
     */
    var payload: ByteArray?

    /**
     * Mutable retry-state container used during message exchange.
     */
    class MessageFrame {

        /**
         * Number of attempts started through [beginAttempt].
         */
        var attempt = 0

        var protocolVersion = ""

        /**
         * Code from which [cardType] is resolved.
         */
        var messageCode = ""

        var merchantId = ""

        var bodyLength = 0

        /**
         * Number of failures recorded during the current attempt.
         */
        private var retryCount = 0

        /**
         * Whether the current message is acknowledged; cleared by [recordFailure].
         */
        private var acknowledged = false

        /**
         * Signature attached to this frame, if any.
         */
        var signature: Signature? = null

        /**
         * Transaction code decoded from the payload.
         */
        var transactionCode: String = ""
            private set

        /**
         * Date and time field of the payload.
         */
        var dateTime: String = ""
            private set

        /**
         * Card-related field as decoded from the message payload.
         */
        var cardData: String = ""
            private set

        /**
         * Field read after [cardData] when the card type code is 014.
         */
        var cardSequence: String = ""
            private set

        /**
         * Message authentication code carried by the frame.
         */
        var mac: String = ""
            private set

        /**
         * Six-character field read after [mac].
         */
        var footer: String = ""
            private set

        /**
         * Response code decoded from the last field of the payload.
         */
        var responseCode: String = ""
            private set

        /**
         * Parsed card type resolved from [messageCode].
         */
        val cardType: CardType get() = CardType.fromCode(messageCode)

        /**
         * Starts a new attempt, which gets a fresh budget of failures.
         */
        fun beginAttempt() {
            attempt++
            retryCount = 0
        }

        /**
         * A failure also drops any earlier acknowledgement for the current attempt.
         */
        fun recordFailure() {
            retryCount++
            acknowledged = false
        }

        /**
         * Allows up to 3 failures per attempt; only [beginAttempt] resets the count.
         */
        fun canRetry(): Boolean = retryCount < 3

        fun isAcknowledged() = acknowledged

        fun setAcknowledged(value: Boolean) {

            acknowledged = value
        }

        /**
         * Reads the fixed-position fields of [data]; the card fields are present only for card type code 014.
         */
        fun parseFields(data: String) {

            // Skips the first 4 characters. The fixed layout then runs: type 6, transaction 6,
            // optional card 32+6, mac 32, footer 6, 4 skipped, date 8, response 4. That needs 70
            // characters without card fields, or 108 with them.
            var bodyIndex = 4

            val cardTypeStr = data.substring(bodyIndex, bodyIndex + 6)
            // Six hex characters decode to three characters, which are compared against "014"
            // below.
            val cardType = ConversionUtils.hexToString(cardTypeStr)

            bodyIndex += 6

            transactionCode = ConversionUtils.hexToString(data.substring(bodyIndex, bodyIndex + 6))

            bodyIndex += 6

            // The card fields exist only for this type, so every later offset shifts by 38 when
            // they are present.
            if (cardType == "014") {

                cardData = data.substring(bodyIndex, bodyIndex + 32);

                bodyIndex += 32

                cardSequence = data.substring(bodyIndex, bodyIndex + 6);

                bodyIndex += 6
            }

            mac = data.substring(bodyIndex, bodyIndex + 32);

            bodyIndex += 32

            footer = data.substring(bodyIndex, bodyIndex + 6);

            bodyIndex += 6

            // These 4 characters are skipped and not stored.
            bodyIndex += 4

            dateTime = data.substring(bodyIndex, bodyIndex + 8);

            bodyIndex += 8

            responseCode = ConversionUtils.hexToString(data.substring(bodyIndex, bodyIndex + 4))
        }

        companion object {

            /**
             * Formats a [LocalDate] at midnight using the project conversion rules.
             */
            @JvmStatic
            fun LocalDate.formatDate(format: String): String {

                // The time part is fixed at midnight, so time fields in [format] always print
                // zero.
                val generic = LocalDateTime(this.year, this.monthNumber, this.dayOfMonth, 0, 0, 0, 0)

                return ConversionUtils.formatDateTime(generic, format)
            }

            /**
             * Extracts one parsed frame from [data] starting at [offset].
             *
             * @return The next readable offset after the parsed frame.
             */
            @JvmStatic
            fun parseFrame(message: PosMessage, data: ByteArray, offset: Int): Int {
                var offset = offset
                // The first 4 characters are the code; the next 4 are the declared length in
                // decimal digits. toInt throws if they are not digits.
                message.frameCode = data.decodeToString(startIndex = offset, endIndex = offset + 4)
                message.messageType = MessageType.fromCode(message.frameCode!!)
                offset += 4

                message.length = data.decodeToString(startIndex = offset, endIndex = offset + 4).toInt()
                offset += 4

                // Only a digitalized signature with a positive length carries a body; other frames
                // advance just 8 bytes.
                if (message.messageType == MessageType.SIGNATURE_DIGITALIZED && message.length!! > 0) {
                    val declaredLength = message.length!!
                    // The declared length includes the 2-character format code, so it must be at
                    // least 2 and fit in the remaining data.
                    require(declaredLength >= 2 && declaredLength <= data.size - offset) {
                        "Invalid frame length: $declaredLength"
                    }
                    message.formatCode = data.decodeToString(startIndex = offset, endIndex = offset + 2)
                    message.imageFormat = StatusCode.fromCode(message.formatCode!!)
                    offset += 2

                    // The rest of the body is hex text. For example, length 10 gives a 2-character
                    // format code and 8 hex characters (4 bytes), and the offset moves 18 past the
                    // start.
                    message.payload = ConversionUtils.hexToBytes(data.decodeToString(startIndex = offset, endIndex = offset + message.length!! - 2))
                    offset += message.length!! - 2
                }

                return offset
            }

            /**
             * Converts a [Short] value to its big-endian byte representation.
             *
             * Most significant byte is placed first.
             *
             * @param value Short value to convert.
             * @return Two-byte array representation in big-endian format.
             */
            @JvmStatic
            fun shortToBytes(value: Short): ByteArray {
                // For example, 0x1234 gives [0x12, 0x34]; negative values keep their
                // two's-complement low 16 bits.
                return byteArrayOf(
                    (value.toInt() ushr 8).toByte(),
                    (value.toInt() and 0xFF).toByte()
                )
            }


            /**
             * Checks whether a specific bit is set in a Short value.
             *
             * Bit numbering starts at 1 for the least significant bit (LSB).
             *
             * @param value Short value to inspect.
             * @param bitIndex 1-based index of the bit to check (1 = LSB, 16 = MSB).
             * @return `true` if the bit is set (1), `false` otherwise.
             */
            @JvmStatic
            fun isBitSet(value: Short, bitIndex: Int): Boolean {
                // The Short is sign-extended, so for negative values bit 16 reads as set.
                return ((value.toInt() shr (bitIndex - 1)) and 0x01) > 0
            }

        }
    }
}
