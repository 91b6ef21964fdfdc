/*
 * Splits a receipt record into four NUL-trimmed text fields. Each offset is the sum of the widths
 * before it rather than a running counter.
 */
package com.lanranex.module.paymentpos.internal.messages3

/**
 * Record layout: id at 0 (14 bytes), operationNumber at 14 (4), authorizationCode at 18 (1024),
 * extra at 1042 (1024).
 * Input must hold at least 2066 bytes.
 */
class ReceiptMessage : RecordMessage(
    tag = 0x004A,
    kind = 2
) {

    private val idLength = 14
    var id: String = ""
        private set

    private val operationNumberLength = 4
    var operationNumber: String = ""
        private set

    private val authorizationCodeLength = 1024
    var authorizationCode: String = ""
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

        operationNumber = checkText(
            decodeText(
                data = data,
                offset = idLength,
                length = operationNumberLength
            ),
            operationNumberLength
        )

        // The offsets are sums of earlier widths, so changing idLength or operationNumberLength
        // also moves authorizationCode and extra. Here 14 + 4 gives 18.
        authorizationCode = checkText(
            decodeText(
                data = data,
                offset = idLength + operationNumberLength,
                length = authorizationCodeLength
            ),
            authorizationCodeLength
        )

        // copyOfRange throws if the input ends before byte 2066, and by then id, operationNumber
        // and authorizationCode are already assigned.
        extra = checkText(
            decodeText(
                data = data,
                offset = idLength + operationNumberLength + authorizationCodeLength,
                length = extraLength
            ),
            extraLength
        )
    }
}
