package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import io.ktor.utils.io.core.toByteArray

class DataMessage() : BaseResponse(code = "4002", isDoubleLength = true) {
    private var firstValue: Int = 0
    private var secondValue: Int = 0
    private var data: ByteArray = byteArrayOf()


    fun setFirstValue(value: Int) { firstValue = value }
    fun setSecondValue(value: Int) { secondValue = value }
    /**
     * The bytes are stored exactly as given and sent after the header. Nothing is escaped here.
     */
    fun escapeDle(value: ByteArray) { data = value }

    /**
     * The header is firstValue, secondValue and the data byte count, left-padded to 3, 3 and 8
     * characters. The raw data bytes are appended after the encoded header.
     */
    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
            .append(ConversionUtils.padLeft(firstValue, 3))
            .append(ConversionUtils.padLeft(secondValue, 3))
            .append(ConversionUtils.padLeft(data.size, 8))
        return sb.toString().toByteArray(Charsets.ISO_8859_1) + data
    }

    companion object
}
