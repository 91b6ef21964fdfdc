/*
 * Builds the code 0210 reply, whose body is only the four-character acceptance status, ACCEPTED
 * ("0001") unless the caller changes status.
 */
package com.lanranex.module.paymentpos.internal.messages2

internal class AcceptanceResponse : BaseResponse("0210", false) {

    enum class AcceptanceStatus(val code: String) {
        ERROR("0000"),
        ACCEPTED("0001"),
        ACCEPTED_SHOW_WAIT_MESSAGE("0003"),
    }

    var status: AcceptanceStatus = AcceptanceStatus.ACCEPTED;

    override fun buildPayload(): ByteArray  {
        val sb = StringBuilder()
        sb.append(status.code)

        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

}
