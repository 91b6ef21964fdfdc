package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (3010) to a VersionMessage (3000).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message3010(data: ByteArray) : Message("3010", data)
