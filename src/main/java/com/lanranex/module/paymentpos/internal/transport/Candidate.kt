package com.lanranex.module.paymentpos.internal.transport

/**
 * One host that [LinkManager] may connect to: an address and its TCP port.
 *
 * @property host IP address or host name.
 * @property port TCP port.
 */
data class Candidate(
    val host: String,
    val port: Int
)
