package com.lanranex.module.paymentpos.internal.flow

import com.lanranex.module.paymentpos.internal.checksum.Crc16
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.protocol.FrameType
import com.lanranex.module.paymentpos.internal.protocol.LengthMode
import java.io.ByteArrayOutputStream

/**
 * One frame of the device link (library <-> terminal).
 *
 * A message is a 4-digit code, its body length and its body. The body is DLE-stuffed (every 0x10
 * is sent as 0x10 0x10; the length counts the bytes before stuffing) and cut into chunks, one
 * chunk per frame. Only the first frame of a message carries the code and the length.
 *
 * Wire layout:
 * ```
 * SingleFrame   : 10 02 | C C C C | L…L | chunk | 10 03 | CRChi CRClo
 * MultipartHead : 10 02 | C C C C | L…L | chunk | 10 17 | CRChi CRClo
 * MultipartBody : 10 02 | chunk | 10 17 | CRChi CRClo
 * MultipartEnd  : 10 02 | chunk | 10 03 | CRChi CRClo
 * ```
 * - C C C C: the message code, 4 ASCII digits.
 * - L…L: the body length in ASCII decimal digits, zero-padded to [LengthMode.length] digits
 *   (4, 5 or 8). Every message the terminal sends uses 4 digits (STANDARD_LENGTH); the library
 *   sends 5 for 3000 after PUP_1_6 and 8 for 4900.
 * - chunk: a slice of the stuffed body; a DLE pair is never split. Inside a frame a lone 10
 *   followed by 03 (ETX) or 17 (ETB) ends the frame. ETB means more frames of the same message
 *   follow, ETX that this is its last frame.
 * - CRC: [Crc16] (CRC-16/ARC) over every byte from the leading 10 up to and including 03/17, high
 *   byte first. The two CRC bytes are not stuffed; they always follow the DLE ETX/ETB.
 *
 * Link rules: the receiver answers every frame with ACK (06) when it is good and NAK (15) when its
 * CRC or format is wrong. The sender then sends the next frame, or repeats the same one; after 3
 * failures the exchange fails. A message the terminal answers gets a reply whose code is the
 * request code + 10. The library cuts its messages for frames of [MTU] bytes.
 *
 * @property messageCode The message code, the same in every frame of a message
 * @property bodyLength The body length before DLE stuffing
 * @property frameType The place of this frame in its message
 * @property bytes The chunk as sent on the wire (DLE-stuffed)
 * @property frameLengthFieldSize The width of the length field
 */
class Frame(
    val messageCode: String,
    val bodyLength: Int,
    val frameType: FrameType,
    val bytes: ByteArray,
    val frameLengthFieldSize: LengthMode = LengthMode.STANDARD_LENGTH
) {
    /**
     * The message code (same as [messageCode]).
     */
    val code: String get() = messageCode

    /**
     * The chunk with the DLE stuffing removed.
     */
    val data: ByteArray get() = unescape(bytes)

    /**
     * Whether this frame ends its message.
     */
    val isLast: Boolean get() = frameType == FrameType.SingleFrame || frameType == FrameType.MultipartEnd

    /**
     * Whether this frame starts a message and so carries the code and the length.
     */
    val isFirst: Boolean get() = frameType == FrameType.SingleFrame || frameType == FrameType.MultipartHead

    /**
     * Encodes the frame to its wire bytes.
     *
     * @return [ByteArray] The frame, from the leading DLE STX to the CRC
     */
    fun encode(): ByteArray {
        val output = ByteArrayOutputStream()
        output.write(ControlChar.DLE.value.toInt())
        output.write(ControlChar.STX.value.toInt())
        if (isFirst) {
            output.write(messageCode.toByteArray(Charsets.ISO_8859_1))
            output.write(bodyLength.toString().padStart(frameLengthFieldSize.length, '0').toByteArray(Charsets.ISO_8859_1))
        }
        output.write(bytes)
        output.write(ControlChar.DLE.value.toInt())
        output.write((if (isLast) ControlChar.ETX else ControlChar.ETB).value.toInt())

        val frame = output.toByteArray()
        val crc = Crc16.computeCrc(frame).toInt()
        return frame + byteArrayOf((crc shr 8).toByte(), crc.toByte())
    }

    /**
     * The outcome of [parse]: the frame read (null when the bytes were not a good frame) and the
     * number of bytes consumed from the buffer.
     */
    class Parsed(val frame: Frame?, val consumed: Int)

    companion object {
        /**
         * Largest frame the library sends to the terminal.
         */
        const val MTU = 1024

        /**
         * Reads one frame from the start of [buffer].
         *
         * Bytes before a DLE STX are skipped as a bad frame. A frame whose CRC or header is wrong is
         * consumed whole and reported as a bad frame (Parsed.frame = null), so the caller can NAK it.
         *
         * @param buffer [ByteArray] The bytes received so far
         * @param head [Frame] The first frame of the message being received, or null when a new
         * message starts (the frame then carries the code and the length)
         * @param lengthMode [LengthMode] The width of the length field of a first frame
         * @return [Parsed], or null when [buffer] does not hold a whole frame yet
         */
        fun parse(buffer: ByteArray, head: Frame?, lengthMode: LengthMode = LengthMode.STANDARD_LENGTH): Parsed? {
            val dle = ControlChar.DLE.value
            if (buffer.isEmpty()) return null
            if (buffer[0] != dle || (buffer.size > 1 && buffer[1] != ControlChar.STX.value)) {
                // Skip to the next DLE STX; a trailing DLE may be the start of one.
                var start = 1
                while (start < buffer.size) {
                    if (buffer[start] == dle && (start + 1 == buffer.size || buffer[start + 1] == ControlChar.STX.value)) break
                    start++
                }
                return Parsed(null, start)
            }
            if (buffer.size < 2) return null

            // Find the DLE ETX / DLE ETB that ends the frame.
            var i = 2
            var end = -1
            while (i < buffer.size) {
                if (buffer[i] == dle) {
                    if (i + 1 >= buffer.size) return null
                    val next = buffer[i + 1]
                    if (next == dle) {
                        i += 2
                        continue
                    }
                    if (next == ControlChar.ETX.value || next == ControlChar.ETB.value) {
                        end = i + 2
                        break
                    }
                    // A lone DLE inside a frame: the frame is broken up to here.
                    return Parsed(null, i)
                }
                i++
            }
            if (end < 0 || buffer.size < end + 2) return null

            val consumed = end + 2
            val crc = Crc16.computeCrc(buffer.copyOfRange(0, end)).toInt() and 0xFFFF
            val received = ((buffer[end].toInt() and 0xFF) shl 8) or (buffer[end + 1].toInt() and 0xFF)
            if (crc != received) return Parsed(null, consumed)

            val last = buffer[end - 1] == ControlChar.ETX.value
            if (head == null) {
                val headerSize = 4 + lengthMode.length
                if (end - 2 < 2 + headerSize) return Parsed(null, consumed)
                val code = buffer.decodeToString(2, 6)
                val length = buffer.decodeToString(6, 2 + headerSize).toIntOrNull()
                    ?: return Parsed(null, consumed)
                return Parsed(
                    Frame(
                        messageCode = code,
                        bodyLength = length,
                        frameType = if (last) FrameType.SingleFrame else FrameType.MultipartHead,
                        bytes = buffer.copyOfRange(2 + headerSize, end - 2),
                        frameLengthFieldSize = lengthMode
                    ), consumed
                )
            }
            return Parsed(
                Frame(
                    messageCode = head.messageCode,
                    bodyLength = head.bodyLength,
                    frameType = if (last) FrameType.MultipartEnd else FrameType.MultipartBody,
                    bytes = buffer.copyOfRange(2, end - 2),
                    frameLengthFieldSize = head.frameLengthFieldSize
                ), consumed
            )
        }

        /**
         * Removes the DLE stuffing: every DLE DLE pair becomes one DLE.
         */
        private fun unescape(data: ByteArray): ByteArray {
            val output = ByteArrayOutputStream(data.size)
            var i = 0
            while (i < data.size) {
                output.write(data[i].toInt())
                if (data[i] == ControlChar.DLE.value && i + 1 < data.size && data[i + 1] == ControlChar.DLE.value) i++
                i++
            }
            return output.toByteArray()
        }
    }
}
