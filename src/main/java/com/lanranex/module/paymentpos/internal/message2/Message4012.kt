package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (4012) to a DataMessage (4002), one chunk of a software file.
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message4012(data: ByteArray) : Message("4012", data)
