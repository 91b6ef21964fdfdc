/*
 * Decodes the body of a 0102 message into inherited TransactionMessage fields by reading text
 * slices from left to right. A running position moves past each field, so every read depends on
 * the widths already consumed. Lengths come from numeric prefixes, and a short body or a
 * non-numeric prefix makes the constructor throw.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.TlvParser

/**
 * PUP message with code 0102.
 */
internal class AuthorizationAdvice(
    data: ByteArray,
    device: Connection
) : TransactionMessage(MESSAGE_CODE_AUTHORIZATION_ADVICE, data, device) {

    init {
        var position = 0
        transactionType = data.decodeToString(position, position + 1)
        position += 1
        // Two-digit length prefix for cardBin; toInt throws if it is not numeric.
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
        // Four-digit length prefix; "0012" means the next 12 characters are handed to TlvParser.
        val emvTagsLength = data.decodeToString(position, position + 4).toInt()
        position += 4
        val emvTagsString = data.decodeToString(position, position + emvTagsLength)
        emvTags = TlvParser(emvTagsString)
        position += emvTagsLength
        cardResultCode = data.decodeToString(position, position + 4)
        position += 4
        // This final field is 30 characters long, and unlike the 0100 parser nothing is read after
        // it.
        tag = data.decodeToString(position, position + 30)
    }

    companion object {
        private const val MESSAGE_CODE_AUTHORIZATION_ADVICE = "0102"
    }
}
