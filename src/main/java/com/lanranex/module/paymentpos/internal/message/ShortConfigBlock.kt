/*
 * Request block with tag 164 and kind 2 that holds one text value. setValue passes it through
 * checkText with width 4, and encode writes only that value through stringToBytes at width 4.
 */
package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.util.ConversionUtils

@Suppress("unused")
class ShortConfigBlock : Block(164.toShort(), 2.toByte()) {
    private val valueSize: Int = 4
    private var value: String = ""

    fun setValue(value: String) {
        this.value = this.checkText(value, this.valueSize)
    }

    override fun encode(): ByteArray {
        var result = ByteArray(0)

        result += ConversionUtils.stringToBytes(this.value, this.valueSize)

        return result
    }
}
