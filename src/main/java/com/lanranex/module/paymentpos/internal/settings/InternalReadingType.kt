package com.lanranex.module.paymentpos.internal.settings

/**
 * How the card was read. The public ReadingType has the same constant names, so the mappers
 * convert by name. NONE means that no card has been read. The one-character code is written in
 * the request's PaymentMessage and read back from the host's CardReadMessage.
 */
enum class InternalReadingType(private val code: String) {
    NONE("0"),
    MAGSTRIPE("1"),
    MANUAL("2"),
    CHIP("3"),
    NFC_CHIP("7"),
    NFC_MAGSTRIPE("6"),
    CONTACTLESS_CHIP("5"),
    CONTACTLESS_MAGSTRIPE("4");

    fun code(): String = code

    companion object {
        /**
         * Exact, case-sensitive match. An unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromName(name: String): InternalReadingType = valueOf(name)

        /**
         * An unknown or empty code gives NONE.
         */
        @JvmStatic
        fun fromCode(code: String): InternalReadingType =
            values().firstOrNull { it.code == code } ?: NONE
    }
}
