package com.lanranex.module.paymentpos.internal.protocol

/**
 * Type of an embedded frame ('@' block of a terminal message), a four-character code.
 *
 * @property code The four-character code
 */
enum class MessageType(val code: String) {
    SIGNATURE_DIGITALIZED("0001");

    companion object {
        /**
         * Resolves a type from its code; an unknown code gives null.
         */
        fun fromCode(code: String): MessageType? = values().firstOrNull { it.code == code }
    }
}
