package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.requests.RequestBuilder

/**
 * Header: PUP
 * Code: 1001
 * DoubleLength: true
 *
 * Retorno de los datos solicitados al Usuario para Crédito relacionados en el mismo mensaje
 */
class PaymentMessage constructor(
    private val device: Connection,
    private val specificationsVersion: SpecificationsVersion,

) : BaseResponse(code = "1001", isDoubleLength = true), RequestBuilder {

    /**
     * The request body is the donation message, the same value buildSuffix tests.
     */
    override fun getBody(): String = donationMessage

    /**
     * Tipo de mensaje
     *
     * Lenght 4 bytes
     */
    var type: PaymentType = PaymentType.REFUND

    /**
     * Importe Operación Actual
     *
     * Lenght 10 bytes
     */
    var amount: Long = 0

    /**
     * EditBox vacio para Boca de Pago
     */
    private var padding: String = "  "

    var donationMessage: String = ""



    /**
     * The payload is the four-character type code, the ten-digit amount with no decimal separator,
     * and two spaces, 16 characters in all. For example, READING with an amount of 25000 gives
     * "00020000025000  ".
     */
    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(type.code)

        /**
         * Importe Operación Actual
         *
         * Lenght 10 bytes
         */
        stringBuilder.append(
            amount.toString()
                .padStart(10, '0')
        )

        /**
         * EditBox vacio para Boca de Pago
         */
        stringBuilder.append(padding)

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }

    /**
     * The device header is added only when the specification is PUP_1_8_4 or later and the
     * donationMessage is non-empty. Earlier versions always get an empty suffix, whatever the donationMessage.
     */
    override fun buildSuffix(): ByteArray {

        val stringBuilder = StringBuilder()

        if (
            specificationsVersion >= SpecificationsVersion.PUP_1_8_4 &&
            donationMessage.isNotEmpty()
        ) {
            stringBuilder.append(
                RequestBuilder.deviceHeader(this, device)
            )
        }

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }


    enum class PaymentType(val code: String) {

        REFUND("0001"),

        READING("0002");

    }
}
