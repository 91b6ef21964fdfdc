package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (3010) to a VersionMessage (3000).
 */
internal class Message3010(data: ByteArray) : Message("3010", data) {

    /**
     * The name of the terminal's software: the whole payload, trimmed.
     */
    val softwareName: String = data.decodeToString().trim()
}
