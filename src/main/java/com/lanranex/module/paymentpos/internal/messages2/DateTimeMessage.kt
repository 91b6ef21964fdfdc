package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray
import com.lanranex.module.paymentpos.internal.support.DateTimes
import com.lanranex.module.paymentpos.internal.util.formatDateTime
import kotlinx.datetime.LocalDateTime

/**
 * Header: PUP
 * Code: 2000
 * DoubleLength: true
 *
 * Retorno de la Fecha y Hora del sistema para ajuste del reloj del POS
 */
class DateTimeMessage: BaseResponse(code = "2000", isDoubleLength = true) {

    // maximo de registros a mostrar en modo reporte; el setter siempre fija 20
    var rowLimit: Int = 0
        set(value) { field = 20 }

    // maximo de comprobantes a mostrar en modo reporte; el setter siempre fija 200
    var ticketLimit: Int = 0
        set(value) { field = 200 }

    var timestamp: LocalDateTime? = null


    /**
     * The payload is the four-digit row limit, the four-digit ticket limit and a 14-digit
     * timestamp. The limits stay 0 ("00000000") until assigned. After assignment they read "0020"
     * and "0200" whatever value was given.
     */
    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(
            rowLimit
                .toString()
                .padStart(4, '0')
        )

        stringBuilder.append(
            ticketLimit
                .toString()
                .padStart(4, '0')
        )

        /**
         * Si es null se formatea con la fecha actual
         */
        timestamp = timestamp ?: DateTimes.currentLocalDateTime()
        // The current time is stored back into timestamp, so building the payload again reuses the
        // same instant.
        stringBuilder.append(
            timestamp!!
                .formatDateTime("yyyyMMddHHmmss")
        )

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }
}
