package com.lanranex.module.paymentpos.internal.message2

/**
 * A message with code 2013 sent by the terminal; the library reads none of its fields.
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message2013(data: ByteArray) : Message("2013", data)
