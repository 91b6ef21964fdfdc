package com.lanranex.module.paymentpos.internal.protocol

/**
 * Version of the PUP specification the terminal speaks, taken from its init reply (2010).
 *
 * Constants are declared in ascending order, so versions compare with `>=`.
 *
 * @property code The code in the init reply: two characters, or three when it starts with "18"
 */
enum class SpecificationsVersion(val code: String) {
    PUP_1_6("16"),
    PUP_1_7("17"),
    PUP_1_8("180"),
    PUP_1_8_1("181"),
    PUP_1_8_2("182"),
    PUP_1_8_3("183"),
    PUP_1_8_4("184");

    companion object {
        /**
         * Resolves a version from its code. An unknown code throws IllegalArgumentException.
         *
         * @param code [String] The version code, e.g. "16" or "184"
         * @return [SpecificationsVersion]
         */
        fun fromCode(code: String): SpecificationsVersion =
            values().firstOrNull { it.code == code }
                ?: throw IllegalArgumentException("Unknown specifications version: $code")
    }
}
