package com.lanranex.module.paymentpos.internal.protocol

/**
 * Result of a card operation as the terminal reports it, a four-character code.
 *
 * @property code The four-character code, null for [UNKNOWN]
 */
enum class CardResult(val code: String?) {
    DENIED("0000"),
    ACCEPTED("0001"),
    UNKNOWN(null);

    companion object {
        /**
         * Resolves a result from its code; any other code gives [UNKNOWN].
         */
        fun fromCode(code: String): CardResult =
            values().firstOrNull { it.code != null && it.code == code } ?: UNKNOWN

        /**
         * Same as [fromCode] for a value that may be missing; null gives [UNKNOWN].
         */
        fun fromValue(value: String?): CardResult = value?.let { fromCode(it) } ?: UNKNOWN
    }
}
