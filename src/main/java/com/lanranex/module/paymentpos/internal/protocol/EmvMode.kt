package com.lanranex.module.paymentpos.internal.protocol

/**
 * Kind of EMV transaction the terminal reports in an authorization request, a one-character code.
 *
 * @property code The one-character code
 */
enum class EmvMode(val code: String) {
    PURCHASE("0"),
    REFUND("1"),
    PREAUTHORIZATION("2");

    companion object {
        /**
         * Resolves a mode from its code; a missing or unknown code gives null.
         */
        fun fromValue(value: String?): EmvMode? = values().firstOrNull { it.code == value }
    }
}
