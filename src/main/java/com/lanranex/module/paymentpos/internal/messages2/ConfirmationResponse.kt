/*
 * Builds the code 0330 confirmation reply, whose body is only the four-character status code,
 * ACCEPTED ("0001") by default, encoded as ISO-8859-1.
 */
package com.lanranex.module.paymentpos.internal.messages2

internal class ConfirmationResponse: BaseResponse("0330", false) {

    enum class ConfirmationStatus(val code: String) {
        ACCEPTED("0001"),
        INCORRECT("0002"),
        ACCEPTED_SHOW_WAIT_MESSAGE("0003"),
    }

    var status: ConfirmationStatus = ConfirmationStatus.ACCEPTED;

    override fun buildPayload(): ByteArray  {
        val sb = StringBuilder()
        sb.append(status.code)

        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

}
