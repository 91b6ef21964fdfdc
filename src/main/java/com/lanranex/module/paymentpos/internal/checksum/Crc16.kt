package com.lanranex.module.paymentpos.internal.checksum

import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * Table-driven CRC-16 with the reflected polynomial 0xA001 (x^16 + x^15 + x^2 + 1), initial value 0.
 */
internal object Crc16 {
    /**
     * Entry i is the CRC of the single byte i, with bits shifted out low bit first.
     */
    private val crcTable = IntArray(256) { i ->
        var crc = i
        repeat(8) {
            crc = if (crc and 1 != 0) (crc shr 1) xor 0xA001 else (crc shr 1)
        }
        crc
    }

    internal fun computeCrc(data: ByteArray, offset: Int = 0, end: Int = data.size): Short {
        var crc = 0
        for (i in offset until end) {
            // The mask keeps the running value within 16 bits.
            crc = ((crc shr 8) xor crcTable[(crc and 0xFF) xor (data[i].toInt() and 0xFF)]) and 0xFFFF
        }
        // Values above 0x7FFF become negative Shorts, which still compare equal bit for bit with
        // the parsed checksum.
        return crc.toShort()
    }

    fun matchesChecksum(
        data: ByteArray,
        offset: Int,
        length: Int,
        checksum: ByteArray,
    ): Boolean {
        // The CRC always covers data from index 0 up to length.
        val computed = computeCrc(data, 0, length)
        val expected = ConversionUtils.bytesToShortAt(checksum, 0)
        return computed == expected
    }
}
