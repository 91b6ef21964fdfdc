package com.lanranex.module.paymentpos.internal.decision

/**
 * The payment host's decision, one raw byte of its ResultMessage.
 */
enum class DecisionStatus(val code: Byte) {
    DENIED(0),
    ACCEPTED(1);

    companion object {
        /**
         * A byte that is no known decision throws NoSuchElementException.
         */
        @JvmStatic
        fun fromByte(value: Byte): DecisionStatus = values().first { it.code == value }
    }
}
