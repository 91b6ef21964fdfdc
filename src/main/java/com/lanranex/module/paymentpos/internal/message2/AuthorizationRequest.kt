/*
 * Parses a 0100 body into inherited TransactionMessage fields, and onMessageCopied rebuilds the
 * body from those fields in the same order. The parser reads a fixed prefix shared with the 0102
 * layout. Only when cardResult is ACCEPTED does it go on to read hostId and an optional
 * 21-character block, whose framing depends on specificationsVersion, and then hand the rest to
 * parseFields. The position variable is the only state carried between steps, so any width change
 * shifts every later field, and the rebuild must mirror that change for this parser to read its
 * output back.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.CardResult
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.protocol.TlvParser
import com.lanranex.module.paymentpos.internal.util.bytesToShort
import com.lanranex.module.paymentpos.internal.util.hexStringToBytes
import com.lanranex.module.paymentpos.internal.util.indexOfByte
import com.lanranex.module.paymentpos.internal.util.padLeft
import com.lanranex.module.paymentpos.internal.util.toHexString
import io.ktor.utils.io.charsets.encodeToByteArray

/**
 * PUP message with code 0100.
 *
 * @param data                  raw message data
 * @param specificationsVersion protocol version that selects the field layout
 */
internal class AuthorizationRequest(
    data: ByteArray,
    private val specificationsVersion: SpecificationsVersion,
    device: Connection
) : TransactionMessage(MESSAGE_CODE_AUTHORIZATION_REQUEST, data, device) {

    init {
        var position = 0
        transactionType = data.decodeToString(position, position + 1)
        position += 1
        // Two-digit length prefix: "06" is followed by a six-digit card BIN.
        val cardBinLength = data.decodeToString(position, position + 2).toInt()
        position += 2
        cardBin = data.decodeToString(position, position + cardBinLength)
        position += cardBinLength
        receiptNumber = data.decodeToString(position, position + 3)
        position += 3
        offline = data.decodeToString(position, position + 1) == "1"
        position += 1
        // This field is a single digit, and toInt throws on a non-digit.
        sequenceNumber = data.decodeToString(position, position + 1).toInt()
        position += 1
        // Four-digit length prefix; the whole EMV tag text is handed to TlvParser.
        val emvTagsLength = data.decodeToString(position, position + 4).toInt()
        position += 4
        val emvTagsString = data.decodeToString(position, position + emvTagsLength)
        emvTags = TlvParser(emvTagsString)
        position += emvTagsLength
        cardResultCode = data.decodeToString(position, position + 4)
        position += 4
        // This field is a fixed 30 characters, after which position points at hostId for accepted
        // transactions.
        tag = data.decodeToString(position, position + 30)
        position += 30

        // the remaining fields are only present for accepted transactions
        if (cardResult == CardResult.ACCEPTED) {
            hostId = data.decodeToString(position, position + 6)
            position += 6
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                position++ // skip the byte preceding the '@'-delimited block

                // find @ character
                val nextDelimiter = data.indexOfByte('@'.code.toByte(), position)
                // The four fields below are 16 + 2 + 1 + 2 = 21 characters and are read only when
                // the block before the '@' holds at least that. Otherwise they stay unset and
                // parsing resumes at the '@'.
                if (nextDelimiter - position >= 21) {
                    pinBlock = data.decodeToString(position, position + 16)
                    position += 16
                    acquirerId = data.decodeToString(position, position + 2)
                    position += 2
                    // One hex character is padded to four, so "A" becomes "000A", which the
                    // helpers turn into two bytes and then a short.
                    errorCode = ("000" + data.decodeToString(position, position + 1))
                        .hexStringToBytes()
                        .bytesToShort()
                    position += 1
                    message = data.decodeToString(position, position + 2)
                    position += 2
                } else {
                    // A block that is too small is skipped entirely, and position lands on the '@'
                    // so that the next step moves past it.
                    position = nextDelimiter
                }

                position += 1 // skip delimiter
                // A two-character merchantId and a one-character authorisationId follow the '@' in
                // this layout only.
                merchantId = data.decodeToString(position, position + 2)
                position += 2
                authorisationId = data.decodeToString(position, position + 1)
                position += 1

            } else {
                // In the older layout, a missing '@' makes the block run to the end of data.
                var nextDelimiter = data.indexOfByte('@'.code.toByte(), position)
                val delimiterFound = nextDelimiter >= 0
                if (!delimiterFound) nextDelimiter = data.size

                // Exactly 21 characters are required here, whereas the newer layout accepts 21 or
                // more.
                if (nextDelimiter - position == 21) {
                    pinBlock = data.decodeToString(position, position + 16)
                    position += 16
                    acquirerId = data.decodeToString(position, position + 2)
                    position += 2
                    errorCode = ("000" + data.decodeToString(position, position + 1))
                        .hexStringToBytes()
                        .bytesToShort()
                    position += 1
                    message = data.decodeToString(position, position + 2)
                    position += 2
                } else {
                    // Position stops on the '@' (or at data.size) and is not moved past it before
                    // parseFields.
                    position = nextDelimiter
                }
            }

            // This runs only for accepted transactions, and its returned position is not used
            // here.
            parseFields(data, position, device)
        }
    }

    /**
     * Serializes the current field values back into body in parse order, so later reads of body
     * reflect any field changes.
     */
    override fun onMessageCopied() {
        val newData = StringBuilder()
        newData.append(transactionType)
        // Two-digit length prefix from cardBin: a six-character BIN gives "06", and a null cardBin
        // gives "00".
        newData.append(
            cardBin?.run {
                length.padLeft(2)
            } ?: "00"
        )
        newData.append(cardBin)
        newData.append(receiptNumber)
        // A null offline is written as "0".
        newData.append(if (offline == true) "1" else "0")
        // Written as the decimal form of the Int that was parsed from one digit.
        newData.append(sequenceNumber)
        val emvTagsString = emvTags?.serialize() ?: ""
        // Four-digit length of the serialized tags, matching the prefix the parser reads.
        newData.append(emvTagsString.length.padLeft(4))
        newData.append(emvTagsString)
        newData.append(cardResultCode)
        newData.append(tag)

        if (cardResult == CardResult.ACCEPTED) {
            newData.append(hostId)

            // The first '@' fills the single byte the parser skips before searching, and the
            // second '@' is the delimiter before merchantId.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                newData.append("@")
                newData.append(pinBlock ?: "")
                newData.append(acquirerId ?: "")
                newData.append(
                    errorCode?.let {
                        // Two bytes become four hex digits, and substring(3) keeps the last one,
                        // which is the single character the parser read; values above 15 lose
                        // their higher digits.
                        PosMessage.MessageFrame.shortToBytes(it)
                            .toHexString()
                            .substring(3)
                    } ?: ""
                )
                newData.append(message ?: "")
                newData.append("@")
                newData.append(merchantId ?: "")
                newData.append(authorisationId ?: "")
            } else {
                newData.append(pinBlock ?: "")
                newData.append(acquirerId ?: "")
                newData.append(
                    errorCode?.let {
                        PosMessage.MessageFrame.shortToBytes(it)
                            .toHexString()
                            .substring(3)
                    } ?: ""
                )
                newData.append(message ?: "")
            }
        }
        val transactionString = newData.toString()
        // Body is encoded as ISO-8859-1, one byte per character, so the lengths written above
        // equal byte counts for characters in that range.
        body = Charsets.ISO_8859_1.newEncoder().encodeToByteArray(
            transactionString, 0, transactionString.length
        )
    }

    companion object {
        private const val MESSAGE_CODE_AUTHORIZATION_REQUEST = "0100"
    }
}
