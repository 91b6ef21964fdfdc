package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

/**
 * Header: PUP
 * Code: 1002
 * DoubleLength: false
 *
 * Retorno de los datos solicitados al Usuario para Débito relacionados en el mismo mensaje
 */
class CardDataMessage: BaseResponse(code = "1002", isDoubleLength = false) {

    /**
     * Valor que cambia según el tipo de transacción solicitada. Para tarjetas deberá contener el número de la tarjeta y para Debin deberá ser el identificador Debin.
     *
     * Lenght 2 bytes
     */
    var firstValue: String = ""

    /**
     * Valor que cambia según el tipo de transacción solicitada. Para tarjetas deberá contener el número de expiration date de la tarjeta en formato MMYY y para Debin deberá ser el número de CBU de Origen y la expiration date en formato YYAAABBBBCCCCCDDDDDDD siendo AAA= año, BBBB= mes, CCCCC= código verificador del CBU de destino y DDDDDDD= importe de la transacción completado con ceros a izquierda. (ej: 2016042030004416200006743)
     *
     * Lenght 3 bytes
     */
    var secondValue: String = ""

    /**
     * El separador de campos es el carácter “%”
     */
    private var separator: String = "%"

    /**
     * Valor que cambia según el tipo de transacción solicitada. Para tarjetas deberá contener el código de seguridad CSC y para Debin vendrá vacío.
     */
    var thirdValue: String = ""


    /**
     * Layout is a two-digit length of firstValue, then firstValue, a three-digit length of
     * secondValue, then secondValue, then "%" and thirdValue. thirdValue has no length prefix: the
     * separator marks its start and it runs to the end of the payload.
     */
    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        /**
         * Valor que cambia según el tipo de transacción solicitada. Para tarjetas deberá contener el número de la tarjeta y para Debin deberá ser el identificador Debin.
         *
         * Lenght 2 bytes
         */
        firstValue.let {
            // The prefix counts characters, so a 16-digit card number gives "16" followed by the
            // digits. padStart never truncates, so firstValue must stay under 100 characters to
            // keep the prefix two digits wide.
            stringBuilder.append(
                it.length
                    .toString()
                    .padStart(2, '0')
            )
            stringBuilder.append(it)
        }

        /**
         * Valor que cambia según el tipo de transacción solicitada. Para tarjetas deberá contener el número de expiration date de la tarjeta en formato MMYY y para Debin deberá ser el número de CBU de Origen y la expiration date en formato YYAAABBBBCCCCCDDDDDDD siendo AAA= año, BBBB= mes, CCCCC= código verificador del CBU de destino y DDDDDDD= importe de la transacción completado con ceros a izquierda. (ej: 2016042030004416200006743)
         *
         * Lenght 3 bytes
         */
        secondValue.let {
            // A MMYY date gives the prefix "004", and the 25-character example in the field
            // comment gives "025". Values of 1000 characters or more would widen this prefix.
            stringBuilder.append(
                it.length
                    .toString()
                    .padStart( 3, '0')
            )
            stringBuilder.append(it)
        }

        /**
         * El separador de campos es el carácter “%”
         */
        stringBuilder.append(separator)

        /**
         * Valor que cambia según el tipo de transacción solicitada. Para tarjetas deberá contener el código de seguridad CSC y para Debin vendrá vacío.
         */
        stringBuilder.append(thirdValue)



        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }
}
