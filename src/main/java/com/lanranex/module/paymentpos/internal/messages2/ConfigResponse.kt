/*
 * Builds the code 0020 reply to a configuration read: the four-character result code, plus "%"
 * primaryData "%" secondaryData for versions ordered at or after PUP_1_8_4. With the defaults, the
 * payload is "0003" for older versions and "0003%%" otherwise, since both data fields start empty.
 */
package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion

internal class ConfigResponse(private val version: SpecificationsVersion) : BaseResponse("0020", false) {

    enum class ConfigResult(val code: String) {
        CORRECT_READ_OPERATION_DENIED("0000"),
        CORRECT_READ_OPERATION_ACCEPTED("0001"),
        INCORRECT_READ("0002"),
        CORRECT_READ_SHOW_WAIT_MESSAGE("0003")
    }

    var result: ConfigResult = ConfigResult.CORRECT_READ_SHOW_WAIT_MESSAGE;
    private var primaryData: String = "";
    private var secondaryData: String = "";


    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
        sb.append(result.code)

        if(version >= SpecificationsVersion.PUP_1_8_4) {
            sb.append("%")
            sb.append(primaryData)
            sb.append("%")
            sb.append(secondaryData)
        }

        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

}
