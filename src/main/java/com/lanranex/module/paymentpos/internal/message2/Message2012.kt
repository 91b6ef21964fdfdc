package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (2012) to a ThreePartTextMessage (2002).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message2012(data: ByteArray) : Message("2012", data)
