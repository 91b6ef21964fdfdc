package com.lanranex.module.paymentpos.internal.messages3

/**
 * Record layout: id at 0 (14 bytes), code at 14 (4), data at 18 (1024), extra at 1042 (1024).
 * Input must hold at least 2066 bytes.
 */
class ReceiptMessage : RecordMessage(
    tag = 0x004A,
    kind = 2
) {

    private val idLength = 14
    var id: String = ""
        private set

    private val codeLength = 4
    var code: String = ""
        private set

    private val dataLength = 1024
    var data: String = ""
        private set

    private val extraLength = 1024
    var extra: String = ""
        private set

    override fun parse(data: ByteArray) {
        id = checkText(
            decodeText(
                data = data,
                offset = 0,
                length = idLength
            ),
            idLength
        )

        code = checkText(
            decodeText(
                data = data,
                offset = idLength,
                length = codeLength
            ),
            codeLength
        )

        // The parameter named data shadows this property, so the property needs the this prefix.
        this.data = checkText(
            decodeText(
                data = data,
                offset = idLength + codeLength,
                length = dataLength
            ),
            dataLength
        )

        extra = checkText(
            decodeText(
                data = data,
                offset = idLength + codeLength + dataLength,
                length = extraLength
            ),
            extraLength
        )
    }

    private companion object
}
