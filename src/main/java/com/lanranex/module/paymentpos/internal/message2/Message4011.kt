package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (4011) to a DeviceInfoMessage (4001), the start of a software update.
 * Only its code matters to the exchange, so it keeps the raw payload and parses nothing.
 */
internal class Message4011(data: ByteArray) : Message("4011", data)
