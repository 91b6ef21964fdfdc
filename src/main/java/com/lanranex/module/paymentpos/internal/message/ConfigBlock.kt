/*
 * Request block with tag 163 and kind 2 that carries four text fields. Each setter passes its
 * value through checkText with that field's width. encode writes code, name, number and token in
 * that order at widths 2, 4, 9 and 4, which is 19 in all.
 */
package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.util.ConversionUtils

@Suppress("unused")
class ConfigBlock : Block(163.toShort(), 2.toByte()) {
    private val codeSize: Int = 2
    private var code: String = ""
    private val nameSize: Int = 4
    private var name: String = ""
    private val numberSize: Int = 9
    private var number: String = ""
    private val tokenSize: Int = 4
    private var token: String = ""

    fun setCode(value: String) {
        this.code = this.checkText(value, this.codeSize)
    }

    fun setName(value: String) {
        this.name = this.checkText(value, this.nameSize)
    }

    fun setNumber(value: String) {
        this.number = this.checkText(value, this.numberSize)
    }

    fun setToken(value: String) {
        this.token = this.checkText(value, this.tokenSize)
    }

    /**
     * Fields whose setters never ran still go through stringToBytes, starting from their initial
     * empty strings, so the field order does not depend on which setters were called.
     */
    override fun encode(): ByteArray {
        var result = ByteArray(0)

        result += ConversionUtils.stringToBytes(this.code, this.codeSize)
        result += ConversionUtils.stringToBytes(this.name, this.nameSize)
        result += ConversionUtils.stringToBytes(this.number, this.numberSize)
        result += ConversionUtils.stringToBytes(this.token, this.tokenSize)

        return result
    }
}
