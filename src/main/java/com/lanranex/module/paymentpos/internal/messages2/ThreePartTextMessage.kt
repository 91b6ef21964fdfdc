/*
 * Encodes response 2002 by joining first, second and third in that order, with no separators or
 * length prefixes. When all three are left empty, the payload is empty.
 */
package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

class ThreePartTextMessage : BaseResponse(code = "2002", isDoubleLength = true) {

    var first: String = ""
    var second: String = ""
    var third: String = ""


    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(first)
        stringBuilder.append(second)
        stringBuilder.append(third)

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }
}
