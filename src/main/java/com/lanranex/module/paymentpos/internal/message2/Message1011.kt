package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (1011) to a PaymentMessage (1001).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message1011(data: ByteArray) : Message("1011", data)
