package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (4910) to a FileTransferMessage (4900).
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message4910(data: ByteArray) : Message("4910", data)
