package com.lanranex.module.paymentpos.internal.settings

/**
 * How the card was read. The public ReadingType has the same constant names, so the mappers
 * convert by name. NONE means that no card has been read.
 */
enum class InternalReadingType {
    NONE,
    MAGSTRIPE,
    MANUAL,
    CHIP,
    NFC_CHIP,
    NFC_MAGSTRIPE,
    CONTACTLESS_CHIP,
    CONTACTLESS_MAGSTRIPE;

    companion object {
        /**
         * Exact, case-sensitive match. An unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromName(name: String): InternalReadingType = valueOf(name)
    }
}
