package com.lanranex.module.paymentpos.internal.messages3

import com.lanranex.module.paymentpos.internal.validation.ValidatedField

abstract class RecordMessage protected constructor(
    tag: Short,
    kind: Byte
) : ValidatedField(tag, kind) {

    /**
     * Fills this message's properties from one record's bytes, each field read at a fixed offset
     * and width.
     */
    abstract fun parse(data: ByteArray)

    companion object {

        // Decodes a fixed-width text field and strips the NUL padding from both ends.
        @JvmStatic
        protected fun decodeText(
            data: ByteArray,
            offset: Int,
            length: Int
        ): String {
            // Throws if data holds fewer than offset + length bytes. The bytes are decoded as
            // UTF-8.
            return data
                .copyOfRange(offset, offset + length)
                .decodeToString()
                .trim('\u0000')
        }
    }
}
