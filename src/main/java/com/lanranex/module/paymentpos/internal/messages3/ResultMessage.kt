package com.lanranex.module.paymentpos.internal.messages3

import com.lanranex.module.paymentpos.internal.decision.DecisionStatus
import com.lanranex.module.paymentpos.internal.delco.DelcoOperation

class ResultMessage : RecordMessage(
    tag = 0x002A,
    kind = 4
) {

    private val dateTimeLength = 14
    var dateTime: String = ""
        private set

    private val operationLength = 1

    private val resultLength = 1
    /**
     * Holds DENIED until parse assigns a value. The setter runs checkEnum on every assignment.
     */
    var result: DecisionStatus = DecisionStatus.DENIED
        set(value) {
            field = checkEnum(value)
        }

    private val messageLength = 33
    var message: String = ""
        private set

    /**
     * Layout: dateTime at 0 (14 bytes), an operation byte at 14, a status byte at 15, and message at 16
     * (33 bytes). Input must hold at least 49 bytes.
     */
    override fun parse(data: ByteArray) {
        var offset = 0

        dateTime = checkText(
            value = decodeText(data, offset, dateTimeLength),
            expectedSize = dateTimeLength
        )
        offset += dateTimeLength

        // The operation byte is only checked and not stored. Its width comes from operationLength.
        checkEnum(DelcoOperation.fromByte(data[offset]))
        offset += operationLength

        result = DecisionStatus.fromByte(data[offset])
        offset += resultLength

        message = checkText(
            value = decodeText(data, offset, messageLength),
            expectedSize = messageLength
        )
    }
}
