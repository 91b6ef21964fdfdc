package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (2011) to a ConfirmationMessage (2001).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message2011(data: ByteArray) : Message("2011", data)
