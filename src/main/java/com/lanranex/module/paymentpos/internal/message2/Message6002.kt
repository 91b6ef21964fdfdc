package com.lanranex.module.paymentpos.internal.message2

/**
 * A message with code 6002 sent by the terminal on its own; the library reads none of its fields.
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message6002(data: ByteArray) : Message("6002", data)
