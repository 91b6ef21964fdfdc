/*
 * Builds the response with code "4003", whose payload is one ISO-8859-1 status character: "0" for
 * SOFTWARE_UPDATE_END (the default) or "1" for SOFTWARE_UPDATE_FILE_END.
 */
package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray

class StatusMessage() : BaseResponse(code = "4003", isDoubleLength = true) {
    enum class UpdateStatus(val code: String) {
        SOFTWARE_UPDATE_END("0"),
        SOFTWARE_UPDATE_FILE_END("1")
    }

    private var status: UpdateStatus = UpdateStatus.SOFTWARE_UPDATE_END

    fun setStatus(value: UpdateStatus) { status = value }
    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
            .append(status.code)
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
