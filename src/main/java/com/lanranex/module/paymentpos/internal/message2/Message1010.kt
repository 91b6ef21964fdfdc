package com.lanranex.module.paymentpos.internal.message2

/**
 * The terminal's answer (1010) to an AmountMessage (1000), sent once the customer has presented a
 * card.
 */
internal class Message1010(data: ByteArray) : Message("1010", data) {

    /**
     * The outcome of the card read, the first 4 characters ("0001" read, "0000" could not be read,
     * "0002" cancelled on the terminal).
     */
    val status: String = data.decodeToString().take(4)
}
