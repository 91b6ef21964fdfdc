package com.lanranex.module.paymentpos.internal.model

/**
 * Support level of a terminal capability, sent in ConfigMessage as a one-character code.
 */
enum class SupportLevel(private val code: String) {
    NOT_SUPPORTED("0"),
    SUPPORTED("1");

    fun code(): String = code
}
