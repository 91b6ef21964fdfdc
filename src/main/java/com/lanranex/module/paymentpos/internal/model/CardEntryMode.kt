package com.lanranex.module.paymentpos.internal.model

/**
 * How the card was read. The one-character code is written in the request's PaymentMessage and
 * read back from the host's CardReadMessage.
 */
enum class CardEntryMode(private val code: String) {
    NONE("0"),
    MAGSTRIPE("1"),
    MANUAL("2"),
    CHIP("3"),
    CONTACTLESS_MAGSTRIPE("4"),
    CONTACTLESS_CHIP("5"),
    NFC_MAGSTRIPE("6"),
    NFC_CHIP("7");

    fun code(): String = code

    companion object {
        /**
         * An unknown or empty code gives NONE.
         */
        @JvmStatic
        fun fromCode(code: String): CardEntryMode =
            values().firstOrNull { it.code == code } ?: NONE
    }
}
