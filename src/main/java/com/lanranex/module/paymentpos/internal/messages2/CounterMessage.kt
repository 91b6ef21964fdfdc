/*
 * Encodes response 0050 as count padded to two digits, followed by countValue, in ISO-8859-1.
 */
package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

class CounterMessage : BaseResponse(code = "0050", isDoubleLength = false) {

    var count: Int = 0

    private var countValue: String = ""

    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        // padStart only pads and never truncates: a count of 7 gives "07", while 123 stays three
        // characters.
        stringBuilder
            .append(count
                .toString()
                .padStart(2, '0'))

        stringBuilder
            .append(countValue)

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }
}
