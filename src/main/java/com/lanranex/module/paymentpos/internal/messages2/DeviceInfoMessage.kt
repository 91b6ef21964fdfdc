package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import io.ktor.utils.io.core.toByteArray

class DeviceInfoMessage() : BaseResponse(code = "4001", isDoubleLength = true) {
    private var deviceType = "1"
    private var source = "SOFTWARE"
    private var moduleVersion = "0001"
    private var fileCount: Int = 0
    private var minor: Int = 0

    fun setFileCount(value: Int) { fileCount = value }
    fun setMinor(value: Int) { minor = value }
    /**
     * The payload is the fixed text "1SOFTWARE0001" followed by the file count and minor, each left-padded
     * to two characters.
     */
    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
            .append(deviceType)
            .append(source)
            .append(moduleVersion)
            .append(ConversionUtils.padLeft(fileCount, 2))
            .append(ConversionUtils.padLeft(minor, 2))
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
