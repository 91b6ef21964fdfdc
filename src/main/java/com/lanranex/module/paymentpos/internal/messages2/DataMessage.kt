package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import io.ktor.utils.io.core.toByteArray

class DataMessage() : BaseResponse(code = "4002", isDoubleLength = true) {
    private var fileNumber: Int = 0
    private var pageNumber: Int = 0
    private var data: ByteArray = byteArrayOf()


    fun setFileNumber(value: Int) { fileNumber = value }
    fun setPageNumber(value: Int) { pageNumber = value }
    /**
     * The bytes are stored exactly as given and sent after the header. Nothing is escaped here.
     */
    fun setData(value: ByteArray) { data = value }

    /**
     * The header is fileNumber, pageNumber and the data byte count, left-padded to 3, 3 and 8
     * characters. The raw data bytes are appended after the encoded header.
     */
    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()
            .append(ConversionUtils.padLeft(fileNumber, 3))
            .append(ConversionUtils.padLeft(pageNumber, 3))
            .append(ConversionUtils.padLeft(data.size, 8))
        return sb.toString().toByteArray(Charsets.ISO_8859_1) + data
    }
}
