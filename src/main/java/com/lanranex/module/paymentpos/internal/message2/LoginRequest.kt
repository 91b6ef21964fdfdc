/*
 * Parses a login payload of type "0101" by walking one byte offset through a length-prefixed
 * leading block, a mode, a result, a TLV extra-data block, a card result code and a 30-character
 * block. A six-character reference follows only when the card result is ACCEPTED. If the next
 * character is "@", the remaining bytes are handed to PosMessage.MessageFrame.parseFrame at that
 * offset. Otherwise the frame properties stay null.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.protocol.CardResult
import com.lanranex.module.paymentpos.internal.protocol.MessageType
import com.lanranex.module.paymentpos.internal.protocol.StatusCode
import com.lanranex.module.paymentpos.internal.protocol.TlvParser

internal class LoginRequest(data: ByteArray) : Message("0101", data), PosMessage {
    private val dataLength: Int
    private val cardResultCode: String

    @Suppress("PropertyName")
    override var frameCode: String? = null

    @Suppress("PropertyName")
    override var messageType: MessageType? = null

    @Suppress("PropertyName")
    override var length: Int? = null

    override var formatCode: String? = null
    override var imageFormat: StatusCode? = null

    override var payload: ByteArray? = null

    /**
     * This is recomputed from cardResultCode on every read. The init block uses it, so cardResultCode
     * must be assigned first.
     */
    val cardResult: CardResult get() = CardResult.fromCode(cardResultCode)

    init {
        var index = 0
        // The two-digit prefix gives the length of the leading block: "05" covers the next five
        // characters, so index lands at 7.
        dataLength = data.decodeToString(index, index + 2).toInt()
        data.decodeToString(index + 2, index + 2 + dataLength)
        index += dataLength + 2

        // Mode
        val isMaster = data.decodeToString(index, index + 1) == "1"
        index += 1

        // Result
        val result = data.decodeToString(index, index + 1).toInt()
        index += 1

        // Extra data
        var extraDataLength = data.decodeToString(index, index + 4).toInt()
        index += 4
        val extraData = TlvParser(data.decodeToString(index, index + extraDataLength))
        index += extraDataLength

        // Card result code
        cardResultCode = data.decodeToString(index, index + 4)
        index += 4

        // Skipped field
        data.decodeToString(index, index + 30)
        index += 30
        // An ACCEPTED result inserts six extra characters, so the frame marker sits at index + 6
        // instead of index.
        if (cardResult == CardResult.ACCEPTED) {
            // Reference
            data.decodeToString(index, index + 6)
            index += 6
        }

        // Frame
        val frame = data.decodeToString(index, index + 1)
        index++
        if (frame == "@") {
            // The offset passed is just past the "@" marker, so frame parsing begins on the
            // following byte.
            PosMessage.MessageFrame.parseFrame(this, data, index)
        }
    }
}
