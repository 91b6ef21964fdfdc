package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (1010) to an AmountMessage (1000).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message1010(data: ByteArray) : Message("1010", data)
