/*
 * Parses a response of type "2010" entirely in init. A fixed-width header runs from serial number
 * through transaction time. A spec version code of two or three characters follows, then a counted
 * list of entries, each a key, a length and a value, stored in a private map. The four-character
 * hex bitmap backs hasBit13 and hasBit15. A short payload throws from decodeToString, and a
 * non-numeric count, length or sequence throws from toInt, so construction fails.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.util.bytesToShort
import com.lanranex.module.paymentpos.internal.util.hexToBytes

internal class TransactionResponse(data: ByteArray) : Message("2010", data) {
    val serialNumber: String
    val sequence: Int

    val terminalId: String

    val merchantId: String
    val manufacturerCode: String
    val modelCode: String

    private val bitmap: String
    val softwareVersion: String
    val transactionTime: String
    private val specVersionCode: String
    val specVersion: SpecificationsVersion

    val fieldCount: Int
    private val fields: HashMap<String, String>

    init {
        var index = 0
        serialNumber = data.decodeToString(index, index + 11)
        index += 11

        // An eight-digit field parsed with toInt, so leading zeros drop: "00000042" gives 42.
        sequence = data.decodeToString(index, index + 8).toInt()
        index += 8

        terminalId = data.decodeToString(index, index + 3)
        index += 3

        // ServiceCode
        data.decodeToString(index, index + 3)
        index += 3

        merchantId = data.decodeToString(index, index + 3)
        index += 3

        manufacturerCode = data.decodeToString(index, index + 2)
        index += 2

        modelCode = data.decodeToString(index, index + 2)
        index += 2

        bitmap = data.decodeToString(index, index + 4)
        index += 4

        softwareVersion = data.decodeToString(index, index + 8)
        index += 8

        transactionTime = data.decodeToString(index, index + 4)
        index += 4

        // The spec version code starts at offset 48, after header widths 11+8+3+3+3+2+2+4+8+4. A code
        // beginning "18" takes three characters, so index advances 2 or 3, e.g. "183" advances 3.
        specVersionCode = data.decodeToString(index, index + 2).let {
            if (it == "18") {
                data.decodeToString(index, index + 3)
            } else {
                it
            }
        }
        specVersion = SpecificationsVersion.fromCode(specVersionCode)
        index += specVersionCode.length

        fieldCount = data.decodeToString(index, index + 2).toInt()
        index += 2

        // The map is presized to fieldCount, and a repeated key keeps the value read last.
        fields = HashMap(fieldCount)
        for (i in 0..<fieldCount) {
            val key = data.decodeToString(index, index + 2)
            index += 2

            // Each entry is a two-character key, a three-digit length and that many characters:
            // "A1", "005", "hello" stores A1 → hello and advances 10.
            val length = data.decodeToString(index, index + 3).toInt()
            index += 3

            fields[key] = data.decodeToString(index, index + length)
            index += length
        }

        // Checksum
        data.decodeToString(index, index + 1)
    }

    fun hasBit13(): Boolean {
        return isBitSet(13)
    }

    fun hasBit15(): Boolean {
        return isBitSet(15)
    }

    /**
     * Converts the bitmap to bytes, then to a short tested by PosMessage.MessageFrame.isBitSet. An
     * empty bitmap, or one that does not convert to exactly two bytes, returns false.
     */
    private fun isBitSet(bit: Int): Boolean {
        if (bitmap.isNotEmpty()) {
            val bitmapBytes = bitmap.hexToBytes()
            if (bitmapBytes.size == 2) {
                val bitmapShort = bitmapBytes.bytesToShort()
                return PosMessage.MessageFrame.isBitSet(bitmapShort, bit)
            }
        }
        return false
    }
}
