package com.lanranex.module.paymentpos.internal.message2

/**
 * PUP message with code 0060: the result of a PIN-online request, copied into the pending
 * transaction by [TransactionMessage.copyFrom].
 *
 * Layout (fixed widths, the same block that 0100 and 0010 carry after the host id):
 * hostId 6, pinBlock 16, acquirerId 2, errorCode 1 (one hex digit), message 2.
 * decodeToString throws if data ends early, and Message.create then yields null.
 *
 * @param data raw message data
 */
class InputResultMessage(data: ByteArray) : Message(MESSAGE_CODE_INPUT_RESULT, data) {

    /** Host identifier. */
    var hostId: String? = null

    /** PIN block. */
    var pinBlock: String? = null

    /** Acquirer identifier. */
    var acquirerId: String? = null

    /** Error code, read from one hex digit ("A" is 10). */
    var errorCode: Short? = null

    /** Message code. */
    var message: String? = null

    init {
        var position = 0
        hostId = data.decodeToString(position, position + 6)
        position += 6
        pinBlock = data.decodeToString(position, position + 16)
        position += 16
        acquirerId = data.decodeToString(position, position + 2)
        position += 2
        errorCode = data.decodeToString(position, position + 1).toShort(16)
        position += 1
        message = data.decodeToString(position, position + 2)
    }

    companion object {
        private const val MESSAGE_CODE_INPUT_RESULT = "0060"
    }
}
