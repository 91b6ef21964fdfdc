/*
 * Parses an authorisation record of eight fixed-width fields and keeps three of them as arc,
 * bankName and field5Value. A running offset advances by each declared width, including fields
 * whose result is dropped, so every later start depends on all earlier widths. Input shorter than
 * 98 bytes throws, either in copyOfRange or at the array index.
 */
package com.lanranex.module.paymentpos.internal.messages3

class AuthorisationMessage : RecordMessage(
    tag = 0x1A,
    kind = 0x04
) {

    /**
     * The widths add up to each start offset: arc at 18, bankName at 34, field4 at 56, field5 at
     * 71 and field6 at 86.
     */
    private val field1Length = 18

    private val field2Length = 16
    var arc: String = ""
        private set

    private val field3Length = 22
    private var _bankName: String = ""
    val bankName: String get() = _bankName

    private val field4Length = 15

    private val field5Length = 15
    private var field5: String = ""
    val field5Value: String get() = field5

    private val field6Length = 6

    private val field7Length = 1

    private val field8Length = 5

    override fun parse(data: ByteArray) {
        var offset = 0

        checkText(
            value = decodeText(data, offset, field1Length),
            expectedSize = field1Length
        )
        offset += field1Length

        arc = checkText(
            value = decodeText(data, offset, field2Length),
            expectedSize = field2Length
        )
        offset += field2Length

        _bankName = checkText(
            value = decodeText(data, offset, field3Length),
            expectedSize = field3Length
        )
        offset += field3Length

        checkText(
            value = decodeText(data, offset, field4Length),
            expectedSize = field4Length
        )
        offset += field4Length

        field5 = checkText(
            value = decodeText(data, offset, field5Length),
            expectedSize = field5Length
        )
        offset += field5Length

        checkText(
            value = decodeText(data, offset, field6Length),
            expectedSize = field6Length
        )
        offset += field6Length

        // Field7 is one raw byte at offset 92 and counts as true when it is nonzero. The result of
        // checkFlag is dropped, and field8 then closes the record at byte 98.
        checkFlag(data[offset].toInt() != 0)
        offset += field7Length

        checkText(
            value = decodeText(data, offset, field8Length),
            expectedSize = field8Length
        )
    }
}
