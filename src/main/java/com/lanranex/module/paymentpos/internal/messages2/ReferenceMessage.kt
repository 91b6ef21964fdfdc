/*
 * Encodes response 0030 with a fixed payload. code18 is private and initialized to "0001", so
 * every instance sends those four characters.
 */
package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

class ReferenceMessage: BaseResponse(code = "0030", isDoubleLength = false) {

    private var code18: String = "0001"

    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(code18)

        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1)

    }
}
