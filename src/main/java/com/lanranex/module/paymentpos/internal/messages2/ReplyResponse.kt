/*
 * Builds the code 0310 reply, whose body is only the four-character status code, ACCEPTED ("0001")
 * unless status is changed before framing.
 */
package com.lanranex.module.paymentpos.internal.messages2

internal class ReplyResponse : BaseResponse("0310", false) {

    enum class ReplyStatus(val code: String) {
        ACCEPTED("0001"),
        INCORRECT("0002"),
        ACCEPTED_SHOW_WAIT_MESSAGE("0003")
    }

    var status: ReplyStatus = ReplyStatus.ACCEPTED

    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
        sb.append(status.code)

        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

}
