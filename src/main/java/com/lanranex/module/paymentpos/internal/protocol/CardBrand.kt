package com.lanranex.module.paymentpos.internal.protocol

/**
 * Card brand as the terminal reports it, a one-character code.
 *
 * @property code The one-character code
 */
enum class CardBrand(val code: String) {
    OTHER("0"),
    VISA("1"),
    MASTERCARD("2"),
    AMEX("3");

    companion object {
        /**
         * Resolves a brand from its code; a missing or unknown code gives null.
         */
        fun fromValue(value: String?): CardBrand? = values().firstOrNull { it.code == value }
    }
}
