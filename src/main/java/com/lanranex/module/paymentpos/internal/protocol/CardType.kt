package com.lanranex.module.paymentpos.internal.protocol

/**
 * Type of a payload frame, a three-character code. Only [CARD] frames carry the card fields.
 *
 * @property code The three-character code, null for [OTHER]
 */
enum class CardType(val code: String?) {
    CARD("014"),
    OTHER(null);

    companion object {
        /**
         * Resolves a type from its code; any other code gives [OTHER].
         */
        fun fromCode(code: String): CardType = values().firstOrNull { it.code == code } ?: OTHER
    }
}
