/*
 * Parses a reversal payload of type "0400". The field order matches AdviceRequest from ReadMode
 * onward, but there is no card type, date or reversal flag, so ReadMode sits at offset 0. Each
 * field advances a shared byte offset, so a wrong width shifts everything after it.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection

internal class ReversalRequest(
    data: ByteArray,
    device: Connection,
) : TransactionMessage("0400", data, device) {
    init {
        var index = 0
        // 1. ReadMode
        readMode = data.decodeToString(index, index + 1)
        index += 1

        // 2. CardBin
        var len = data.decodeToString(index, index + 2).toInt()
        cardBin = data.decodeToString(index + 2, index + 2 + len)
        index += len + 2

        // 3. CardHolderName
        cardholderName = data.decodeToString(index, index + 3)
        index += 3

        // 4. OfflineManual
        offline = data.decodeToString(index, index + 1) == "1"
        index += 1

        // 5. SequenceNumber
        sequenceNumber = data.decodeToString(index, index + 1).toInt()
        index += 1

        // 6. Description
        len = data.decodeToString(index, index + 4).toInt()
        description = data.decodeToString(index + 4, index + 4 + len)
        index += len + 4

        // 7. Reference
        len = data.decodeToString(index, index + 4).toInt()
        reference = data.decodeToString(index + 4, index + 4 + len)
        index += len + 4

        // 8. CardResultCode
        cardResultCode = data.decodeToString(index, index + 4)
        index += 4

        // 9. HostID
        hostId = data.decodeToString(index, index + 6)
        index += 6

        // 10. MerchantID
        merchantId = data.decodeToString(index, index + 2)
        // The two Message characters are the last ones read, so any trailing bytes are ignored.
        index += 2

        // 11. Message
        message = data.decodeToString(index, index + 2)
    }
}
