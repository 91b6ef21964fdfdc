package com.lanranex.module.paymentpos.internal.delco

/**
 * Operation of a payment host exchange, one raw byte of the host's ResultMessage.
 */
enum class DelcoOperation(val code: Byte) {
    SALE(0),
    REFUND(1),
    PREAUTHORIZATION(2),
    PREAUTHORIZATION_CONFIRMATION(3),
    PREAUTHORIZATION_CANCELLATION(4),
    PREAUTHORIZATION_SUBSTITUTION(5),
    REVERSAL(6);

    companion object {
        /**
         * A byte that is no known operation throws NoSuchElementException.
         */
        @JvmStatic
        fun fromByte(value: Byte): DelcoOperation = values().first { it.code == value }
    }
}
