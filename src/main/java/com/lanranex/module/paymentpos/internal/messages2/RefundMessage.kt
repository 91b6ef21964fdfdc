package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

/**
 * Header: PUP
 * Code: 1003
 * DoubleLength: true
 *
 * Retorno de los datos solicitados al Usuario para Devolución relacionados en el mismo mensaje
 */
class RefundMessage: BaseResponse(code = "1003", isDoubleLength = true) {

    /**
     * Tipo de mensaje
     */
    var type: RefundType = RefundType.REFUND

    /**
     * -1 selects the two-space placeholder.
     */
    private var installments: Int = -1

    /**
     * The payload is the type code, "%", the amount field, "%", and the installment field. With
     * the values defined in this class, a REFUND builds "0001%%  ".
     */
    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(type.code)

        /**
         * El separador de campos es el carácter “%”
         */
        stringBuilder.append("%")

        /**
         * Importe Operación Actual
         */
        if (amount > 0) {
            stringBuilder.append(
                amount.toString()
                    .padStart(10, '0')
            )
        }

        /**
         * El separador de campos es el carácter “%”
         */
        stringBuilder.append("%")

        /**
         * Indica la cantidad de cuotas que se desea realizar.
         */
        if (installments >= 0) {
            stringBuilder.append(
                installments.toString()
                    .padStart(2, '0')
            )
        } else {
            stringBuilder.append(
                "  "
            )
        }

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }


    enum class RefundType(val code: String) {

        REFUND("0001"),

        READING("0002");

    }

    companion object {

        /**
         * Importe Operación Actual
         */
        private const val amount: Long = 0
    }
}
