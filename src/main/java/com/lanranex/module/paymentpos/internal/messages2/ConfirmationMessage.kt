package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

/**
 * The payload is always the fixed four characters "0001". This message has no settable fields.
 */
class ConfirmationMessage : BaseResponse(code = "2001", isDoubleLength = true) {

    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        // El código “0001” indica “Transmisión OK”, cualquier otro valor indica que la transacción fue negada
        stringBuilder.append("0001")

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }
}
