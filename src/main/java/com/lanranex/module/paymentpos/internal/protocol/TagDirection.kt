package com.lanranex.module.paymentpos.internal.protocol

/**
 * Direction of a proprietary tag: IN is sent by the terminal, OUT is sent to it.
 */
enum class TagDirection {
    IN,
    OUT
}
