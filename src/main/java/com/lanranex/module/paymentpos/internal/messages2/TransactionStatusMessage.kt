package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

/**
 * Header: PUP
 * Code: 0070
 * DoubleLength: true
 *
 * MTI: Códigos de respuesta de estado de la transacción
 */
class TransactionStatusMessage: BaseResponse(code = "0070", isDoubleLength = true) {

    /**
     * Defaults to ACCEPTED, so a message sent without setting status reports "0000".
     */
    var status: Status = Status.ACCEPTED

    /**
     * EditBox vacio para Boca de Pago
     */
    private var reference: String = ""

    /**
     * EditBox vacio para Boca de Pago
     */
    private var details: String = ""

    /**
     * The payload is the status code, "%", reference, "%", details. With both fields empty, an
     * accepted status gives "0000%%", six characters.
     */
    override fun buildPayload(): ByteArray {
        val stringBuilder = StringBuilder()

        /**
         * Indica el resultado de la transacción. El código “0000” indica “Aceptado”, cualquier otro valor indica que la transacción fue negada.
         */
        stringBuilder.append(status.code)

        /**
         * Por defecto el valor debe ser “%”
         */
        stringBuilder.append("%")

        /**
         * EditBox vacio para Boca de Pago
         */
        stringBuilder.append(reference)

        /**
         * El separador de campos es el carácter “%”
         */
        stringBuilder.append("%")

        /**
         * EditBox vacio para Boca de Pago
         */
        stringBuilder.append(details)

        // ISO-8859-1 maps each character to one byte, so the byte count equals the character
        // count.
        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)
    }

    /**
     * Indica el resultado de la transacción. El código “0000” indica “Aceptado”, cualquier otro valor indica que la transacción fue negada.
     */
    enum class Status(val code: String) {
        ACCEPTED("0000"),
        DENIED("0001");
    }
}
