/*
 * Builds the code 0112 reply to a read, carrying only the four-character status code, which
 * defaults to ERROR ("0000") unless status is set before framing.
 */
package com.lanranex.module.paymentpos.internal.messages2

/**
 * Status for read operation
 */

internal class ReadStatusResponse : BaseResponse("0112", false) {

    var status: ReadStatus = ReadStatus.ERROR;

    enum class ReadStatus(val code: String) {
        ERROR("0000"),
        READ_RECEIVED_NO_ACTIONS("0001"),
        DIGITAL_SIGNATURE_RECEIVED("0002")
    }

    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
        sb.append(status.code)
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

}
