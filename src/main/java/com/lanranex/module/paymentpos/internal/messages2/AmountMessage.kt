package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.requests.RequestBuilder

/**
 * Header: PUP
 * Code: 1000
 * DoubleLength: true
 *
 * Retorno del importe de la Venta y cantidad de cuotas solicitadas al Usuario
 */
class AmountMessage constructor(
    private val device: Connection,
    specificationsVersion: SpecificationsVersion
) : BaseResponse(code = "1000", isDoubleLength = true) , RequestBuilder{

    /**
     * The request body is the donation message, the same value buildSuffix tests before adding the device
     * header.
     */
    override fun getBody(): String = donationMessage

    /**
     * Importe Operación Actual
     *
     * Lenght 10 bytes
     *
     * Requerido: true
     */
    var amount: Long = 0


    /**
     * A value of -1 leaves the installment field out entirely rather than filling it with blanks.
     */
    var installments: Int = -1

    /**
     * EditBox vacio para Boca de Pago
     */
    private var padding: String = "  "


    var donationMessage: String = ""





    /**
     * The payload is the ten-digit amount, two spaces, and, only when installments is zero or
     * more, a two-digit installment count. It is 12 characters with the default -1 and 14
     * characters otherwise. The amount must be non-negative, because padStart would put zeros
     * before a minus sign.
     */
    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        /**
         * Importe Operación Actual
         *
         * Se transmiten los 8 enteros y 2 decimales completados con ceros a izquierda. Debe omitirse el separador decimal (“.” o “,”). (ejemplo: 250.00 = “0000025000” y 254.50 = “0000025450”)
         *
         * Lenght 10 bytes
         */
            stringBuilder.append(
                amount
                    .toString()
                    .padStart(10, '0')
            )

        /**
         * EditBox vacio para Boca de Pago
         */
        stringBuilder.append(padding)


        /**
         * Indica la cantidad de cuotas que se desea realizar.
         *
         * Lenght 2 bytes
         */
        if (installments >= 0) {
                stringBuilder.append(
                    installments
                        .toString()
                        .padStart(2, '0')
                )
        }

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }

    /**
     * The device header is appended only when donationMessage is non-empty; otherwise the suffix is
     * empty. Unlike PaymentMessage, no specification version is checked here.
     */
    override fun buildSuffix(): ByteArray {

        val stringBuilder = StringBuilder()

        if (donationMessage.isNotEmpty()) {
            stringBuilder.append(
                RequestBuilder.deviceHeader(this, device)
            )
        }

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)
    }
}
