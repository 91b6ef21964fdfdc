package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (1013) to a RefundMessage (1003).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message1013(data: ByteArray) : Message("1013", data)
