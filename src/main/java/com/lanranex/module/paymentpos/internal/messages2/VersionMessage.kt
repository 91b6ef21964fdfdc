/*
 * Builds the response with code "3000", whose payload is the version text: major "001", minor
 * "001", an "@" separator, then the serial number and app version, encoded in ISO-8859-1.
 */
package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.protocol.LengthMode
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import io.ktor.utils.io.core.toByteArray

class VersionMessage(specificationsVersion: SpecificationsVersion) : BaseResponse(
    lengthMode = when (specificationsVersion) {
        /**
         * Only PUP_1_6 uses STANDARD_LENGTH, and every other specifications version gets
         * EXTRA_LENGTH.
         */
        SpecificationsVersion.PUP_1_6 -> LengthMode.STANDARD_LENGTH
        else -> LengthMode.EXTRA_LENGTH
    },
    code = "3000",
    isDoubleLength = true
) {

    private var versionMajor: String = "001"
    private var versionMinor: String = "001"
    private var serialNumber: String = ""
    private var appVersion: String = ""

    fun setSerialNumber(value: String) { serialNumber = value }
    fun setAppVersion(value: String) { appVersion = value }

    // Serial number and app version are appended with no padding or separator between them, so
    // with neither set the payload is "001001@".
    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
            .append(versionMajor)
            .append(versionMinor)
            .append("@")
            .append(serialNumber)
            .append(appVersion)
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
