package com.lanranex.module.paymentpos.internal.message2

/**
 * A message with code 1014 sent by the terminal; the library reads none of its fields.
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message1014(data: ByteArray) : Message("1014", data)
