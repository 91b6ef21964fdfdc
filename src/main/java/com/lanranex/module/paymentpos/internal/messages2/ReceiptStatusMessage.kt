/*
 * Encodes response 0111 as a single four-character status code in ISO-8859-1. Status defaults to
 * ERROR, so a message whose status is never set sends "0000".
 */
package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

/**
 * Header: PUP
 * Code: 0111
 * DoubleLength: false
 *
 * MTI: Código de respuesta de estado del ticket
 */
class ReceiptStatusMessage: BaseResponse(code = "0111", isDoubleLength = false) {

    var status: ReceiptStatus = ReceiptStatus.ERROR

    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(status.code)

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }

    /**
     * Each constant carries the four-character code that is written verbatim into the payload.
     */
    enum class ReceiptStatus(val code: String) {
        ERROR("0000"),
        MESSAGE_RECEIVED_WITHOUT_SIGNATURE("0001"),
        SIGNATURE_RECEIVED("0002");

    }
}
