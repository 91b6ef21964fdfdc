package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (1011) to a PaymentMessage (1001).
 */
internal class Message1011(data: ByteArray) : Message("1011", data) {

    /**
     * The outcome of a card read, the first 4 characters ("0001" read, "0000" could not be read,
     * "0002" cancelled on the terminal).
     */
    val status: String = data.decodeToString().take(4)
}
