package com.lanranex.module.paymentpos

/**
 * How the card was read.
 */
enum class ReadingType {
    NONE,
    MAGSTRIPE,
    MANUAL,
    CHIP,
    NFC_CHIP,
    NFC_MAGSTRIPE,
    CONTACTLESS_CHIP,
    CONTACTLESS_MAGSTRIPE
}
