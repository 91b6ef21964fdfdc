/*
 * Parses a 0200 body into inherited TransactionMessage fields using a running position. It reads
 * fixed-width and length-prefixed card data, an offline-only hostId, and merchantId and message
 * from PUP_1_8_4 on, then calls parseFields, whose returned position locates the trailing amount
 * of offline messages. This class has no onMessageCopied override.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion

/**
 * PUP message with code 0200.
 *
 * @param data                  raw message data
 * @param specificationsVersion protocol version that selects the field layout
 */
internal class FinancialRequest(
    data: ByteArray,
    specificationsVersion: SpecificationsVersion,
    device: Connection
) : TransactionMessage(MESSAGE_CODE_FINANCIAL_REQUEST, data, device) {

    init {
        var position = 0
        cardType = data.decodeToString(position, position + 1)
        position += 1
        dateTime = data.decodeToString(position, position + 1)
        position += 1
        val cardBinLength = data.decodeToString(position, position + 2).toInt()
        position += 2
        cardBin = data.decodeToString(position, position + cardBinLength)
        position += cardBinLength
        offline = data.decodeToString(position, position + 1) == "1"
        position += 1
        sequenceNumber = data.decodeToString(position, position + 1).toInt()
        position += 1
        // Four-digit length prefix for stan: "0006" is followed by six characters.
        val stanLength = data.decodeToString(position, position + 4).toInt()
        position += 4
        stan = data.decodeToString(position, position + stanLength)
        position += stanLength
        // track2 is a fixed four characters and expiryDate five.
        track2 = data.decodeToString(position, position + 4)
        position += 4
        expiryDate = data.decodeToString(position, position + 5)
        position += 5

        if (offline == true) {
            hostId = data.decodeToString(position, position + 6)
            position += 6
        }

        // merchantId and message are each two characters and exist only from PUP_1_8_4 on.
        if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
            merchantId = data.decodeToString(position, position + 2)
            position += 2
            message = data.decodeToString(position, position + 2)
            position += 2
        }

        // Unlike in the authorization parsers, the returned position is kept here because the
        // amount follows the output of parseFields.
        position = parseFields(data, position, device)

        // offline messages end with a length-prefixed amount
        if (offline == true) {
            // One byte separates the output of parseFields from the three-digit amount length.
            position++
            val amountLength = data.decodeToString(position, position + 3).toInt()
            position += 3
            // This is the last field, so position is not advanced; a length of "012" reads a
            // 12-character amount.
            amount = data.decodeToString(position, position + amountLength)
        }
    }

    companion object {
        private const val MESSAGE_CODE_FINANCIAL_REQUEST = "0200"
    }
}
