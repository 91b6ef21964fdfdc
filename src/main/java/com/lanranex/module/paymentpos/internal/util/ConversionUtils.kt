/*
 * Converts between bytes, big-endian integers, hex text and dates, and searches byte arrays for a
 * sequence. Hex text uses two uppercase characters per byte, and integers are packed most
 * significant byte first. Date helpers work on kotlinx-datetime LocalDateTime: formatting replaces
 * tokens in a pattern, and parsing rewrites two fixed layouts into ISO text. The ConversionUtils
 * object forwards each call to the top-level function of the same name.
 */
package com.lanranex.module.paymentpos.internal.util

import com.lanranex.module.paymentpos.internal.mapping.MapperProvider
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.toLocalDateTime

internal fun bytesToShort(data: ByteArray) = bytesToShortAt(data, 0)

/**
 * Masking with 0xFF stops signed bytes from sign-extending, so {0x12, 0x34} gives 0x1234 and
 * {0xFF, 0xFF} gives -1.
 */
internal fun bytesToShortAt(data: ByteArray, offset: Int) =
    (((data[offset].toInt() and 0xFF).shl(8) or (data[1 + offset].toInt() and 0xFF))).toShort()

/**
 * Reads four bytes big-endian from offset, as the inverse of intToBytes, so {0, 0, 1, 0} gives
 * 256.
 */
internal fun bytesToInt(data: ByteArray, offset: Int) =
    (((data[offset].toInt() and 0xFF).shl(24) or ((data[1 + offset].toInt() and 0xFF).shl(16))
            or ((data[2 + offset].toInt() and 0xFF).shl(8)) or ((data[3 + offset].toInt() and 0xFF))))

internal fun toHexString(bytes: ByteArray) = toHexString(bytes, bytes.size)

/**
 * The high nibble goes to the even index and the low nibble to the next one, so byte 0xAF becomes
 * "AF".
 */
private fun toHexString(bytes: ByteArray, length: Int): String {
    val s = "0123456789ABCDEF".toCharArray()
    val chars = CharArray(length shl 1)

    for (i in 0 until length) {
        chars[i shl 1] = s[(bytes[i].toInt() and 0xFF).ushr(4)]
        chars[(i shl 1) + 1] = s[bytes[i].toInt() and 15]
    }

    return chars.concatToString()
}

/**
 * Wraps the byte in a one-element array and reuses the sequence search.
 */
internal fun indexOf(array: ByteArray, element: Byte, startFrom: Int): Int {
    val single = byteArrayOf(element)
    return indexOf(array, single, startFrom)
}

/**
 * Returns the first index at or after startFrom where element occurs, or -1, and throws
 * IllegalArgumentException for an empty element or a negative startFrom. For example, searching
 * {1, 2} in {1, 1, 2} fails at index 1, restarts the scan at index 1 and returns 1.
 */
internal fun indexOf(array: ByteArray, element: ByteArray, startFrom: Int = 0): Int {
    require(element.isNotEmpty()) { "non-empty byte sequence is required" }
    require(startFrom >= 0) { "startFrom must be non-negative" }

    var j = 0
    var k = startFrom
    var i = startFrom
    while (i < array.size) {
        if (array[i] == element[j]) {
            if (j == 0) k = i
            if (++j == element.size) return k
        } else if (j > 0) {
            // Resume one byte after the start of the broken partial match
            i = k
            j = 0
        }
        i++
    }
    return -1
}

/**
 * shr keeps the sign bits, but toByte keeps only the low eight, so 0x01020304 gives {1, 2, 3, 4}
 * and -1 gives four 0xFF bytes.
 */
internal fun intToBytes(value: Int): ByteArray {
    val bytes = ByteArray(4)

    bytes[0] = (value.shr(24).toByte())
    bytes[1] = (value.shr(16).toByte())
    bytes[2] = (value.shr(8).toByte())
    bytes[3] = value.toByte()

    return bytes
}

/**
 * 255 gives "000000FF" and -1 gives "FFFFFFFF".
 */
internal fun intToHexString(value: Int) = toHexString(intToBytes(value))

/**
 * padStart never truncates, so padLeft(7, 3) gives "007" and a value wider than totalWidth comes
 * back unchanged.
 */
internal fun padLeft(value: Int, totalWidth: Int, paddingChar: Char = '0') =
    value.toString().padStart(totalWidth, paddingChar)

/**
 * Tokens are replaced in this order, so yyyy is consumed before yy can match inside it. SSS keeps
 * the first three of nine zero-padded nanosecond digits, so 5,000,000 ns gives "005". Any other
 * text in the format passes through unchanged.
 */
internal fun formatDateTime(time: LocalDateTime, format: String) = format.replace("yyyy",
    "${time.year}").replace("yy", "${time.year}".substring(2))
    .replace("MM", "${time.monthNumber}".padStart(2, '0')).replace("dd", "${time.dayOfMonth}"
        .padStart(2, '0')).replace("HH", "${time.hour}".padStart(2, '0')).replace("mm",
        "${time.minute}".padStart(2, '0')).replace("ss", "${time.second}".padStart(2, '0'))
    .replace("SSS", "${time.nanosecond}".padStart(9, '0').substring(0, 3))

/**
 * Both known layouts are rewritten into ISO text before toLocalDateTime, and ddMMyy gets a 20
 * prefix on its year. Any other format hands the value straight to the ISO parser, which throws on
 * text it cannot read.
 */
internal fun parseDateTime(value: String, format: String) =
    when (format) {
        "yyyyMMddHHmmss" -> "${value.substring(0, 4)}-${value.substring(4, 6)}-" +
                "${value.substring(6, 8)}T${value.substring(8, 10)}:${value.substring(10, 12)}:" +
                value.substring(12, 14)

        "ddMMyyHHmmss" -> "20${value.substring(4, 6)}-${value.substring(2, 4)}-" +
                "${value.substring(0, 2)}T${value.substring(6, 8)}:${value.substring(8, 10)}:" +
                value.substring(10, 12)

        else -> value
    }.toLocalDateTime()

/**
 * Each character pair is read as one base-16 byte in either case, so "0aFF" gives {10, -1}.
 * Odd-length input throws when the last substring runs past the end.
 */
internal fun hexToBytes(value: String): ByteArray {
    val data = ByteArray(value.length shr 1)

    for (i in value.indices step 2) {
        data[i shr 1] = Integer.parseInt(value.substring(i, i + 2), 16).toByte()
    }

    return data
}

/**
 * Decodes the bytes as UTF-8.
 */
internal fun hexToString(value: String) = hexToBytes(value).decodeToString()

/**
 * Returns a zero-filled array with as many encoded bytes copied in as the value has characters.
 * For ASCII "AB" with length 4, it gives {65, 66, 0, 0}. A length shorter than the text throws.
 */
internal fun stringToBytes(value: String, length: Int): ByteArray {
    val array = ByteArray(length)

    value.encodeToByteArray().copyInto(array, 0, 0, value.length)

    return array
}

/**
 * Fetches the mapper from MapperProvider on every call, so the result follows whichever mapper it
 * returns then.
 */
internal fun convertEncoding(value: String) =
    MapperProvider.getMapper().map(value)


/**
 * The conversions above as members, for callers that write `ConversionUtils.fn(...)` or import a
 * member by name. Each member forwards to the top-level function of the same name, so the logic
 * lives in one place.
 */
internal object ConversionUtils {
    fun bytesToShortAt(data: ByteArray, offset: Int) =
        com.lanranex.module.paymentpos.internal.util.bytesToShortAt(data, offset)

    fun bytesToInt(data: ByteArray, offset: Int) =
        com.lanranex.module.paymentpos.internal.util.bytesToInt(data, offset)

    fun toHexString(bytes: ByteArray) =
        com.lanranex.module.paymentpos.internal.util.toHexString(bytes)

    fun intToBytes(value: Int) = com.lanranex.module.paymentpos.internal.util.intToBytes(value)

    fun intToHexString(value: Int) =
        com.lanranex.module.paymentpos.internal.util.intToHexString(value)

    fun padLeft(value: Int, totalWidth: Int, paddingChar: Char = '0') =
        com.lanranex.module.paymentpos.internal.util.padLeft(value, totalWidth, paddingChar)

    fun formatDateTime(time: LocalDateTime, format: String) =
        com.lanranex.module.paymentpos.internal.util.formatDateTime(time, format)

    fun parseDateTime(value: String, format: String) =
        com.lanranex.module.paymentpos.internal.util.parseDateTime(value, format)

    fun hexToBytes(value: String) = com.lanranex.module.paymentpos.internal.util.hexToBytes(value)

    fun hexToString(value: String) =
        com.lanranex.module.paymentpos.internal.util.hexToString(value)

    fun stringToBytes(value: String, length: Int) =
        com.lanranex.module.paymentpos.internal.util.stringToBytes(value, length)

    fun convertEncoding(value: String) =
        com.lanranex.module.paymentpos.internal.util.convertEncoding(value)
}
