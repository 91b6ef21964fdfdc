/*
 * Turns a response into frames. A subclass supplies the field payload and an optional raw suffix;
 * toFrames joins them, doubles each DLE byte, cuts the result into MTU-sized chunks and wraps each
 * chunk in a Frame typed single, head, body or end. Every frame carries the message code and the
 * unescaped body size, and any failure yields an empty list.
 */
package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.flow.Frame
import com.lanranex.module.paymentpos.internal.field.FieldMessage
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.protocol.FrameType
import com.lanranex.module.paymentpos.internal.protocol.LengthMode
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

abstract class BaseResponse(
    private val code: String,
    private val isDoubleLength: Boolean,
    private val lengthMode: LengthMode = LengthMode.STANDARD_LENGTH
) : FieldMessage(code) {

    /**
     * Final, so subclasses set length prefixing only through the isDoubleLength constructor
     * argument.
     */
    final override fun isLengthPrefixed(): Boolean = isDoubleLength

    protected abstract fun buildPayload(): ByteArray

    protected open fun buildSuffix(): ByteArray = byteArrayOf()

    final override fun toFrames(mtu: Int): ArrayList<Frame> {
        val frames = ArrayList<Frame>()
        try {
            // 1) Payload de campos
            val payload = buildPayload()

            // 2) Sufijo plano (@nnn) si existe
            val suffix = buildSuffix()
            // A non-empty suffix gets "@" plus its size padded to three digits, so a 7-byte suffix
            // is sent as "@007" followed by its bytes.
            val suffixWithMeta = if (suffix.isNotEmpty()) {
                val tail = "@" + ConversionUtils.padLeft(suffix.size, 3, '0')
                tail.toByteArray() + suffix
            } else byteArrayOf()

            // 3) Buffer de salida y escape de DLE
            val output = payload + suffixWithMeta
            // The size is taken before escaping, so doubled DLE bytes never count toward the
            // bodyLength that every frame reports.
            val messageRealSize = output.size
            val escaped = escapeDle(output)

            val chunks = splitIntoChunks(mtu, escaped)

            // 4) Construcción de frames
            for (i in chunks.indices) {
                // One chunk gives SingleFrame; three chunks give MultipartHead, MultipartBody and
                // MultipartEnd.
                val frameType = when {
                    i == 0 && chunks.size > 1 -> FrameType.MultipartHead
                    i == 0 -> FrameType.SingleFrame
                    i > 0 && i == chunks.size - 1 -> FrameType.MultipartEnd
                    else -> FrameType.MultipartBody
                }

                frames.add(
                    Frame(
                        messageCode = code,
                        bodyLength = messageRealSize,
                        frameType = frameType,
                        bytes = chunks[i],
                        frameLengthFieldSize = lengthMode
                    )
                )
            }
        } catch (_: Exception) {
            // Any exception discards the partial frames and returns an empty list.
            frames.clear()
        }
        return frames
    }

    private fun splitIntoChunks(mtu: Int, escapedData: ByteArray): List<ByteArray> {
        val chunks = mutableListOf<ByteArray>()
        var currentChunk = byteArrayOf()
        var i = 0

        while (i < escapedData.size) {
            // El primer frame reserva más bytes de cabecera que los siguientes
            val frameHeaderReserve = when {
                // The first frame reserves DLE STX, the code, the length field, DLE ETX and the CRC
                // (14 bytes with a 4-digit length) and later frames reserve 6. With mtu 64 and a
                // 4-digit length, chunks hold 50 and then 58 bytes.
                chunks.isEmpty() -> 2 + 4 + lengthMode.length + 2 + 2
                else -> 2 + 2 + 2
            }
            val capacity = mtu - frameHeaderReserve
            // A DLE at i is always the first of a pair made by escapeDle, since the loop skips
            // each second byte, so i + 1 is in range.
            val isDleDle = escapedData[i] == ControlChar.DLE.value && escapedData[i + 1] == ControlChar.DLE.value
            // A chunk closes when full, or early when a DLE pair would not fit, so a pair is never
            // split across frames; with capacity 50 and 49 bytes held, the pair starts the next
            // chunk.
            if(currentChunk.count() == capacity || (isDleDle && currentChunk.count() + 2 > capacity)){
                chunks.add(currentChunk);
                currentChunk = byteArrayOf();
            }

            currentChunk += escapedData[i];
            if(isDleDle){
                i++
                currentChunk += escapedData[i];
            }
            i++
        }

        if(currentChunk.count() > 0)
            chunks.add(currentChunk);

        return chunks;
    }

    companion object {

        /**
         * Doubles each DLE byte, so [A, DLE, B] becomes [A, DLE, DLE, B].
         */
        private fun escapeDle(data: ByteArray): ByteArray {
            var output = byteArrayOf()
            for (b in data) {

                if (b == ControlChar.DLE.value)
                    output += ControlChar.DLE.value;

                output += b
            }
            return output
        }

    }
}
