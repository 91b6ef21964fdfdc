/*
 * Wraps a message of type "0040" whose whole payload is a PosMessage frame: the nullable frame
 * properties start null and are then filled by passing this object and the data, from offset 0, to
 * PosMessage.MessageFrame.parseFrame.
 */
package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.protocol.MessageType
import com.lanranex.module.paymentpos.internal.protocol.StatusCode

internal class DataRequest(data: ByteArray) : Message("0040", data), PosMessage {
    @Suppress("PropertyName")
    override var frameCode: String? = null

    @Suppress("PropertyName")
    override var messageType: MessageType? = null

    @Suppress("PropertyName")
    override var length: Int? = null

    override var formatCode: String? = null
    override var imageFormat: StatusCode? = null

    override var payload: ByteArray? = null

    init {
        PosMessage.MessageFrame.parseFrame(this, data, 0)
    }
}
