package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (1012) to a CardDataMessage (1002).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message1012(data: ByteArray) : Message("1012", data)
