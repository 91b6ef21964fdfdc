/*
 * Parses an advice payload of message type "0320" into the TransactionMessage fields, handing the
 * type, data and connection to the base class. One byte offset walks fourteen fields in fixed
 * order. A fixed field advances the offset by its width, and a length-prefixed field advances it
 * by prefix plus length, so any wrong width shifts every later field. A payload that is too short
 * throws from decodeToString, and a non-digit prefix throws from toInt.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection

internal class AdviceRequest(
    data: ByteArray,
    device: Connection,
) : TransactionMessage("0320", data, device) {
    init {
        var index = 0
        // 1. CardType
        cardType = data.decodeToString(index, index + 1)
        index += 1

        // 2. RegisteredDate
        dateTime = data.decodeToString(index, index + 1)
        index += 1

        // 3. Reversal
        reversal = data.decodeToString(index, index + 1) == "1"
        index += 1

        // 4. ReadMode
        readMode = data.decodeToString(index, index + 1)
        index += 1

        // 5. CardBin
        var len = data.decodeToString(index, index + 2).toInt()
        cardBin = data.decodeToString(index + 2, index + 2 + len)
        index += len + 2

        // 6. CardHolderName
        cardholderName = data.decodeToString(index, index + 3)
        index += 3

        // 7. OfflineManual
        offline = data.decodeToString(index, index + 1) == "1"
        index += 1

        // 8. SequenceNumber
        sequenceNumber = data.decodeToString(index, index + 1).toInt()
        index += 1

        // 9. Description
        len = data.decodeToString(index, index + 4).toInt()
        description = data.decodeToString(index + 4, index + 4 + len)
        index += len + 4

        // 10. Reference
        len = data.decodeToString(index, index + 4).toInt()
        reference = data.decodeToString(index + 4, index + 4 + len)
        index += len + 4

        // 11. CardResultCode
        cardResultCode = data.decodeToString(index, index + 4)
        index += 4

        // 12. HostID
        hostId = data.decodeToString(index, index + 6)
        index += 6

        // 13. MerchantID
        merchantId = data.decodeToString(index, index + 2)
        // Message is the last field read, so any bytes after its two characters are ignored.
        index += 2

        // 14. Message
        message = data.decodeToString(index, index + 2)
    }
}
