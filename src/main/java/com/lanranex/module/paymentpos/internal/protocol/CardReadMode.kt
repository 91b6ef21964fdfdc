package com.lanranex.module.paymentpos.internal.protocol

/**
 * How the terminal read the card, a one-character code.
 *
 * @property code The one-character code
 */
enum class CardReadMode(val code: String) {
    MAGSTRIPE("0"),
    CHIP("1"),
    CONTACTLESS_CHIP("2"),
    CONTACTLESS_MAGSTRIPE("3"),
    MANUAL("4");

    companion object {
        /**
         * Resolves a read mode from its code; a missing or unknown code gives null.
         */
        fun fromValue(value: String?): CardReadMode? = values().firstOrNull { it.code == value }
    }
}
