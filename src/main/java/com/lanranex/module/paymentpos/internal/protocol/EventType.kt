package com.lanranex.module.paymentpos.internal.protocol

/**
 * Link-level answers sent through a flow.Connection: ACK for a good frame, NAK for a bad one.
 */
enum class EventType {
    ACK,
    NAK
}
