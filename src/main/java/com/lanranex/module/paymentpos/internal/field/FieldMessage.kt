package com.lanranex.module.paymentpos.internal.field

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.builder.DeviceTagRegistry
import com.lanranex.module.paymentpos.internal.flow.Frame
import com.lanranex.module.paymentpos.internal.protocol.TagDirection
import com.lanranex.module.paymentpos.internal.protocol.TransactionKind
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * Represents a protocol message that contains dynamic fields.
 *
 * Fields can be parsed from the raw data and accessed by tag type,
 * tag direction and device.
 *
 * @param code Message code identifier.
 */
open class FieldMessage protected constructor(code: String) {

    /** Dictionary of parsed fields indexed by tag name. */
    private var fields : HashMap<String, String>? = null

    /**
     * Parses tag-length-value (TLV) fields starting at the given [index].
     *
     * @param data The raw data of the message.
     * @param index The starting index for parsing fields.
     * @param device The device associated with the message.
     *
     * @return The index after parsing all fields.
     */
    @Suppress("SameParameterValue")
    protected fun parseFields(data: ByteArray, index: Int, device: Connection): Int {
        var i = index

        // The map is replaced on every call, so fields from an earlier parse never survive. A
        // message without the '@' block ends with no fields.
        this.fields = HashMap()

        // Layout: '@', a 3-digit decimal block length, then entries of tag name, length and value,
        // with widths taken from the device's tag table.
        if (data.size > i && data.decodeToString(i,i + 1) == "@") {
            i++

            val tagsLength = data.decodeToString(i,i + 3).toInt()
            i += 3

            if (tagsLength > 0) {
                val tagTable = DeviceTagRegistry.findTagTable(device)

                // Verifica si tiene tagTable
                if (tagTable != null && tagTable.tagLength > 0) {
                    while (i < index + 3 + tagsLength) {
                        val tagName = data.decodeToString(i,i + tagTable.tagLength)
                        i += tagTable.tagLength

                        val lengthText = data.decodeToString(i, i + tagTable.lengthLength)
                        i += tagTable.lengthLength

                        val iLength = if (tagTable.isLengthHexadecimal) {
                            lengthText.toInt(16)
                        } else {
                            // Decimal length, e.g. "012" means a 12-byte value. A non-numeric
                            // length throws NumberFormatException.
                            lengthText.toInt()
                        }

                        val value = data.decodeToString(i, i + iLength)
                        i += iLength

                        // A repeated tag overwrites the earlier value.
                        this.fields!![tagName] = value
                    }
                } else {
                    // Incrementa index
                    i += tagsLength
                }
            }
        }

        // Callers resume parsing from this index.
        return i
    }

    /**
     * Retrieves the value of a specific field.
     *
     * @param device The device associated with the message.
     * @param tagType Tag type.
     * @param tagDirection Tag direction.
     *
     * @return The string value of the field, or `null` if not found.
     */
    protected fun getField(device: Connection, tagType: TransactionKind, tagDirection: TagDirection) : String? {
        // Returns null both when the device has no tag for this kind and direction and when the
        // message carried no such field.
        val tagName = DeviceTagRegistry.findTagName(device, tagType, tagDirection) ?: return null

        return fields?.get(tagName)
    }

    /**
     * Whether the message is sent with a length prefix. Messages received from the terminal are
     * never sent, so the base answers false; outgoing messages override it.
     */
    open fun isLengthPrefixed(): Boolean = false

    /**
     * Cuts the message into device-link frames of at most [mtu] bytes. Messages received from the
     * terminal are never sent, so the base gives no frames; outgoing messages override it.
     *
     * @param mtu The largest frame size in bytes
     * @return [ArrayList] of [Frame] in sending order
     */
    open fun toFrames(mtu: Int): ArrayList<Frame> = arrayListOf()
}
