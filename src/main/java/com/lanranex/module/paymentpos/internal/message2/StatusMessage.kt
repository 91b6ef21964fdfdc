/*
 * Wraps a 4013 message and reads its first body character as a flag.
 */
package com.lanranex.module.paymentpos.internal.message2

internal class StatusMessage(data: ByteArray) : Message("4013", data) {

    /**
     * An empty body throws here, so Message.create returns null.
     */
    val flag: String = data.decodeToString(0, 1)

}
