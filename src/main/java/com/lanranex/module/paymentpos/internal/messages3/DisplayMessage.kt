/*
 * Reads the first 1024 bytes as one NUL-trimmed text into data.
 */
package com.lanranex.module.paymentpos.internal.messages3

class DisplayMessage : RecordMessage(
    tag = 0x007B,
    kind = 2
) {

    private val dataLength = 1024

    var data: String = ""
        private set

    override fun parse(data: ByteArray) {
        // this.data is needed because the parameter named data shadows the property.
        this.data = checkText(
            value = decodeText(
                data = data,
                offset = 0,
                length = dataLength
            ),
            expectedSize = dataLength
        )
    }
}
