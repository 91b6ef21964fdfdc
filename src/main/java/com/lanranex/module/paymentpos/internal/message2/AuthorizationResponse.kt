/*
 * Parses a 0010 body into inherited TransactionMessage fields, and onMessageCopied rebuilds the
 * body from them. First come the flags, cardBin, receiptNumber, sequenceNumber and the
 * length-prefixed description and reference. After that the layout splits on
 * specificationsVersion: newer versions carry EMV tags and cardResultCode before an '@'-delimited
 * block, while older ones work out which optional fields exist from the block size, via
 * isExpectedLength, and from cardReadMode. parseFields then reads the rest, and hasPinBlock and
 * isPinOnlineMagstripe later query the parsed pinBlock.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.protocol.CardReadMode
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.protocol.TlvParser
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.util.bytesToShort
import com.lanranex.module.paymentpos.internal.util.hexStringToBytes
import com.lanranex.module.paymentpos.internal.util.indexOfByte
import com.lanranex.module.paymentpos.internal.util.padLeft
import com.lanranex.module.paymentpos.internal.util.toHexString
import io.ktor.utils.io.charsets.encodeToByteArray

/**
 * PUP message with code 0010.
 *
 * @param data                  raw message data
 * @param specificationsVersion protocol version that selects the field layout
 */
internal class AuthorizationResponse(
    data: ByteArray,
    private val specificationsVersion: SpecificationsVersion,
    device: Connection
) : TransactionMessage(MESSAGE_CODE_AUTHORIZATION_RESPONSE, data, device) {

    init {
        var position = 0
        cardType = data.decodeToString(position, position + 1)
        position += 1
        dateTime = data.decodeToString(position, position + 1)
        position += 1
        // Only "1" sets reversal; any other character clears it.
        reversal = data.decodeToString(position, position + 1) == "1"
        position += 1
        readMode = data.decodeToString(position, position + 1)
        position += 1
        // Two-digit length prefix; "06" means a six-character cardBin.
        val cardBinLength = data.decodeToString(position, position + 2).toInt()
        position += 2
        cardBin = data.decodeToString(position, position + cardBinLength)
        position += cardBinLength
        receiptNumber = data.decodeToString(position, position + 3)
        position += 3
        offline = data.decodeToString(position, position + 1) == "1"
        position += 1
        sequenceNumber = data.decodeToString(position, position + 1).toInt()
        position += 1
        // Four-digit length prefixes allow description and reference up to 9999 characters each.
        val descriptionLength = data.decodeToString(position, position + 4).toInt()
        position += 4
        description = data.decodeToString(position, position + descriptionLength)
        position += descriptionLength
        val referenceLength = data.decodeToString(position, position + 4).toInt()
        position += 4
        reference = data.decodeToString(position, position + referenceLength)
        position += referenceLength

        // From PUP_1_8_4 on, the EMV tags and card result code come before an '@'-delimited block.
        // Earlier versions size the block by its distance to the next '@'.
        if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
            val emvTagsLength = data.decodeToString(position, position + 4).toInt()
            position += 4
            val emvTagsString = data.decodeToString(position, position + emvTagsLength)
            emvTags = TlvParser(emvTagsString)
            position += emvTagsLength
            cardResultCode = data.decodeToString(position, position + 4)
            position += 4
            // In this layout hostId is present only for offline messages.
            if (offline == true) {
                hostId = data.decodeToString(position, position + 6)
                position += 6
            }
            position++ // skip the byte preceding the '@'-delimited block

            // find @ character
            val nextDelimiter = data.indexOfByte('@'.code.toByte(), position)
            // The four fields below total 21 characters and are read only when the block holds at
            // least that. Otherwise parsing jumps to the '@'.
            if (nextDelimiter - position >= 21) {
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
                // A block shorter than 21 is skipped, and position lands on the '@'.
                position = nextDelimiter
            }

            position += 1 // skip delimiter
            // Unlike the 0100 layout, no authorisationId follows merchantId.
            merchantId = data.decodeToString(position, position + 2)
            position += 2

        } else {
            // In the older layout, a missing '@' makes the block run to the end of data, and
            // blockSize then feeds every isExpectedLength check below.
            var nextDelimiter = data.indexOfByte('@'.code.toByte(), position)
            if (nextDelimiter < 0) nextDelimiter = data.size
            val blockSize = nextDelimiter - position

            // hostId is read when the message is offline or when the block size shows it is
            // present. For example, a magstripe block of 27 reads hostId, pinBlock, acquirerId,
            // errorCode and message, which total 6 + 16 + 2 + 1 + 2.
            if (offline == true || isExpectedLength(blockSize)) {
                hostId = data.decodeToString(position, position + 6)
                position += 6
            }

            // pinBlock and acquirerId appear only in a block of the expected size, whatever the
            // offline flag.
            if (isExpectedLength(blockSize)) {
                pinBlock = data.decodeToString(position, position + 16)
                position += 16
                acquirerId = data.decodeToString(position, position + 2)
                position += 2
            }

            // tagged 9F34 value followed by two more characters, absent for magstripe
            if (cardReadMode != CardReadMode.MAGSTRIPE) {
                val taggedCvmResults = data.decodeToString(position, position + 12)
                // The 12 characters are expected to be "9F3403" plus six more. With any other
                // prefix cvmResults is empty, but all 12 characters are still consumed.
                cvmResults = if (taggedCvmResults.startsWith("9F3403")) {
                    taggedCvmResults.substring(6, 12)
                } else {
                    ""
                }
                position += 12
                // Two-character shortReceiptNumber, read only outside magstripe.
                shortReceiptNumber = data.decodeToString(position, position + 2)
                position += 2
            }

            // errorCode and message close the block, and with any other block size they stay
            // unset.
            if (isExpectedLength(blockSize)) {
                errorCode = ("000" + data.decodeToString(position, position + 1))
                    .hexStringToBytes()
                    .bytesToShort()
                position += 1
                message = data.decodeToString(position, position + 2)
                position += 2
            }
        }

        // Called in both layouts from wherever the block parsing stopped.
        parseFields(data, position, device)
    }

    /** Whether the '@'-delimited block has the size expected for the card read mode. */
    private fun isExpectedLength(blockSize: Int): Boolean {
        // Magstripe: 6 hostId + 16 pinBlock + 2 acquirerId + 1 errorCode + 2 message = 27.
        // Other read modes add the 12-character tagged value and the 2-character
        // shortReceiptNumber, giving 41.
        return cardReadMode == CardReadMode.MAGSTRIPE && blockSize == 27 ||
                cardReadMode != CardReadMode.MAGSTRIPE && blockSize == 41
    }

    /**
     * Returns true only for a non-empty pinBlock, so an empty string counts as absent as well.
     */
    fun hasPinBlock(): Boolean {
        // A null pinBlock counts as absent.
        return pinBlock?.isNotEmpty() == true
    }

    /**
     * ParameterStore is read on every call, so a changed setting is seen without reparsing.
     */
    fun isPinOnlineMagstripe(): Boolean {
        // True only when the setting equals "1", the card was read by magstripe, and no
        // pinBlock was parsed.
        return ParameterStore[SettingKey.PUP_MAGSTRIPE_PIN_ONLINE] == "1" &&
                cardReadMode == CardReadMode.MAGSTRIPE &&
                !hasPinBlock()
    }

    /**
     * Writes the fields back in parse order. Both branches dereference errorCode with !!, so a
     * message whose errorCode was never parsed throws NullPointerException here.
     */
    override fun onMessageCopied() {
        val newData = StringBuilder()
        newData.append(cardType)
        newData.append(dateTime)
        newData.append(if (reversal == true) "1" else "0")
        newData.append(readMode)
        // Two-digit cardBin length, and null gives "00".
        newData.append(
            cardBin?.run {
                length.padLeft(2)
            } ?: "00"
        )
        newData.append(cardBin)
        newData.append(receiptNumber)
        newData.append(if (offline == true) "1" else "0")
        newData.append(sequenceNumber)
        // Description and reference get four-digit lengths: a 12-character reference gives "0012",
        // and null gives "0000".
        newData.append(description?.run {
            length.padLeft(4)
        } ?: "0000")
        newData.append(description)
        newData.append(reference?.run {
            length.padLeft(4)
        } ?: "0000")
        newData.append(reference)
        if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
            val emvTagsString = emvTags?.serialize() ?: ""
            newData.append(emvTagsString.length.padLeft(4))
            newData.append(emvTagsString)
            newData.append(cardResultCode)
            newData.append(hostId)
            // This '@' occupies the byte the parser skips before searching for the delimiter.
            newData.append("@")
            newData.append(pinBlock)
            newData.append(acquirerId)
            // As in parsing, only the last hex digit of the two-byte value is kept, so 5 gives
            // "0005" and then "5".
            val errCode = errorCode!!
            newData.append(
                PosMessage.MessageFrame.shortToBytes(errCode)
                    .toHexString()
                    .substring(3)
            )
            newData.append(message)
            // Delimiter before merchantId; no authorisationId follows.
            newData.append("@")
            newData.append(merchantId)
        } else {
            // In the older layout there are no delimiters, and hostId, pinBlock and acquirerId are
            // written at the front of the block.
            newData.append(hostId)
            newData.append(pinBlock)
            newData.append(acquirerId)
            if (cardReadMode != CardReadMode.MAGSTRIPE) {
                // Restores the "9F3403" prefix that parsing strips from cvmResults.
                newData.append("9F3403$cvmResults")
                newData.append(shortReceiptNumber)
            }
            val errCode = errorCode!!
            newData.append(
                PosMessage.MessageFrame.shortToBytes(errCode).toHexString().substring(3)
            )
            newData.append(message)
        }
        val transactionString = newData.toString()
        // ISO-8859-1 encoding gives one byte per character.
        body = Charsets.ISO_8859_1.newEncoder().encodeToByteArray(
            transactionString, 0, transactionString.length
        )
    }

    companion object {
        private const val MESSAGE_CODE_AUTHORIZATION_RESPONSE = "0010"
    }
}
