/*
 * Parses a transaction payload of type "0300" whose layout depends on the SpecificationsVersion
 * passed in. A shared byte offset walks the common fields, then the EMV tags and card result code,
 * which appear only from PUP_1_8_4 on. Next come HostID and a skipped chip block whose width also
 * depends on the version. Message, MerchantID and Indicator are read only from PUP_1_8_4 on.
 * Whatever follows is passed to parseFields with the final offset and the connection, so every
 * width above decides where parseFields starts.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.CardReadMode
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.protocol.TlvParser

internal class TransactionRequest(
    data: ByteArray,
    specificationsVersion: SpecificationsVersion,
    device: Connection,
) : TransactionMessage("0300", data, device) {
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
        // "06" plus six characters sets cardBin and advances index by 8.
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

        // 9. Reference
        len = data.decodeToString(index, index + 4).toInt()
        reference = data.decodeToString(index + 4, index + 4 + len)
        index += len + 4

        // EMV tags and card result code exist only from PUP_1_8_4 on. Older payloads go straight from
        // Reference to HostID, so every later offset depends on this check.
        if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
            // 10. EMVTags
            len = data.decodeToString(index, index + 4).toInt()
            emvTags = TlvParser(data.decodeToString(index + 4, index + 4 + len))
            index += len + 4

            // 11. CardResultCode
            cardResultCode = data.decodeToString(index, index + 4)
            index += 4
        }

        // 12. HostID
        hostId = data.decodeToString(index, index + 6)
        index += 6

        // 13. Chip data, read and skipped
        if (cardReadMode == CardReadMode.CONTACTLESS_CHIP || cardReadMode == CardReadMode.CHIP) {
            len =
                if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                    32
                } else {
                    14
                }
            data.decodeToString(index, index + len)
            index += len
        }
        // For older versions, message, merchantId and indicator are not set here, and parseFields
        // starts right after HostID or the chip block.
        if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
            // 14. Message
            message = data.decodeToString(index, index + 2)
            index += 2

            // 15. Skipped single character
            index++

            // 16. MerchantID
            merchantId = data.decodeToString(index, index + 2)
            index += 2

            // 17. Indicator
            indicator = data.decodeToString(index, index + 1)
            index++
        }

        // Remaining fields
        parseFields(data, index, device)
    }
}
