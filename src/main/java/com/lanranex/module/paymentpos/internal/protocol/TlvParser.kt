/*
 * Parses a hex string of tag-length-value records into a tag-to-value map at construction, then
 * answers lookups and writes the map back out as hex. Tags are one byte, or two when the first is
 * 9F or 5F, and each length is one byte counting value bytes.
 */
package com.lanranex.module.paymentpos.internal.protocol

import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.util.bytesToShort
import com.lanranex.module.paymentpos.internal.util.hexToBytes
import com.lanranex.module.paymentpos.internal.util.toHexString

class TlvParser(tlvData: String) {
    private val values = HashMap<String, String>()

    init {
        this.parse(tlvData)
    }

    private fun parse(source: String) {
        var position = 0

        // Parsing stops silently at the first truncated tag, length or value, and keeps the
        // records already read.
        while (position + 2 <= source.length) {
            var tag = source.substring(position, position + 2)
            position += 2

            // Tags starting with 9F or 5F span two bytes
            if (tag == "9F" || tag == "5F") {
                if (position + 2 > source.length) break
                tag += source.substring(position, position + 2)
                position += 2
            }

            if (position + 2 > source.length) break

            val dataLength = bytesToShort(hexToBytes("00${source.substring(position, position + 2)}")).toInt()

            position += 2

            // Each byte is two hex characters, so length 0x1A (26) puts the value's end 52
            // characters on.
            val valueEnd = position + dataLength.shl(1)
            if (dataLength < 0 || valueEnd > source.length) break

            val value = source.substring(position, valueEnd)

            position = valueEnd

            // A repeated tag keeps its last value.
            values[tag] = value
        }
    }

    fun serialize(): String {
        val stringBuilder = StringBuilder()

        for ((tag, value) in this.values) {
            stringBuilder.append(tag)
            // Output follows HashMap iteration order, not input order.
            stringBuilder.append(toHexString(PosMessage.MessageFrame.shortToBytes((value.length shr 1).toShort())).takeLast(2))
            stringBuilder.append(value)
        }

        return stringBuilder.toString()
    }

    fun getValue(tag: String) = this.getValueOrDefault(tag, "")

    fun getValueOrDefault(tag: String, default: String) = this.values.getOrElse(tag) { default }
}
