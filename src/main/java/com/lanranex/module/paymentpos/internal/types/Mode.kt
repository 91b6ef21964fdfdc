package com.lanranex.module.paymentpos.internal.types

/**
 * Mode of a RecordBlock, written as the low byte of value.
 */
enum class Mode(val value: Int) {
    NONE(0),
    ONLINE(1),
    OFFLINE(2)
}
