package com.lanranex.module.paymentpos.internal.messages3

/**
 * Layout: code at 0 (5 bytes), value at 5 (100 bytes). Input must hold at least 105 bytes.
 */
class ReferenceMessage : RecordMessage(
    tag = 0x009F,
    kind = 1
) {

    private val codeLength = 5
    /**
     * The setter runs checkText on every assignment, including assignments from outside parse.
     */
    var code: String = ""
        set(value) {
            field = checkText(value, codeLength)
        }

    private val valueLength = 100
    var value: String = ""
        set(value) {
            field = checkText(value, valueLength)
        }

    override fun parse(data: ByteArray) {
        code = decodeText(
            data = data,
            offset = 0,
            length = codeLength
        )

        value = decodeText(
            data = data,
            offset = codeLength,
            length = valueLength
        )
    }

    private companion object
}
