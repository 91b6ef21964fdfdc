package com.lanranex.module.paymentpos.internal.protocol

/**
 * Image format of a digitalized signature, the two-character sequence of its frame.
 * Sequence "05" (zipped data) has no constant: readers check the sequence text for it.
 *
 * @property code The two-character code
 */
enum class StatusCode(val code: String) {
    BMP("01"),
    JPG("02"),
    TIF("03"),
    GIF("04"),
    PNG("06"),
    PROPRIETARY("07");

    companion object {
        /**
         * Resolves a format from its code; an unknown code gives null.
         */
        fun fromCode(code: String): StatusCode? = values().firstOrNull { it.code == code }
    }
}
