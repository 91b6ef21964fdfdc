/*
 * Reads a code and a customer reference, and routes both through property setters that apply
 * checkText.
 */
package com.lanranex.module.paymentpos.internal.messages3

/**
 * Layout: code at 0 (5 bytes), customerReference at 5 (100 bytes). Input must hold at least 105 bytes.
 */
class ReferenceMessage : RecordMessage(
    tag = 0x009F,
    kind = 1
) {

    private val codeLength = 5
    /**
     * The setter runs checkText on every assignment, whether from parse or from outside, and
     * stores what it returns.
     */
    var code: String = ""
        set(value) {
            field = checkText(value, codeLength)
        }

    private val customerReferenceLength = 100
    var customerReference: String = ""
        set(value) {
            field = checkText(value, customerReferenceLength)
        }

    override fun parse(data: ByteArray) {
        code = decodeText(
            data = data,
            offset = 0,
            length = codeLength
        )

        // customerReference starts right after code, at byte 5.
        customerReference = decodeText(
            data = data,
            offset = codeLength,
            length = customerReferenceLength
        )
    }
}
