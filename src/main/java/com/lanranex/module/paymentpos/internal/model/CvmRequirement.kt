package com.lanranex.module.paymentpos.internal.model

/**
 * Cardholder verification the request asks for, sent in PaymentMessage as a one-character code.
 */
enum class CvmRequirement(private val code: String) {
    NONE("0"),
    ONLINE_PIN("1"),
    SIGNATURE("2");

    fun code(): String = code
}
