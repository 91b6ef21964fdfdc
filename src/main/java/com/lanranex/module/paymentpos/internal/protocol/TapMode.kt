package com.lanranex.module.paymentpos.internal.protocol

/**
 * What a declined contactless read allows next: nothing, a chip read, or another tap.
 */
enum class TapMode {
    NONE,
    TAP_CHIP,
    TAP_REPEAT
}
