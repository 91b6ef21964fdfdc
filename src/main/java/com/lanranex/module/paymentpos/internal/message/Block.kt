package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.validation.ValidatedField

/**
 * Base of the fixed-width request blocks sent to the payment host. FrameEncoder writes each block
 * as its tag (id), its kind (channel), the size of encode() and the encoded bytes.
 */
abstract class Block(id: Short, channel: Byte) : ValidatedField(id, channel) {

    /**
     * The block's fields in wire order, each padded to its fixed width.
     */
    abstract fun encode(): ByteArray

    /**
     * Accepts any constant, as checkEnum does, and marks the block present.
     */
    protected fun <T : Enum<T>> checkValue(newValue: T): T = checkEnum(newValue)

    /**
     * Cuts the value to at most length characters, so encode() never overflows the slot, and
     * marks the block present. Unlike checkText, a longer value is truncated, not rejected.
     */
    protected fun fitLength(value: String, length: Int): String = checkText(value.take(length), length)
}
