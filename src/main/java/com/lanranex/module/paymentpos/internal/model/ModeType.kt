package com.lanranex.module.paymentpos.internal.model

/**
 * Operating mode of the payment, sent in PaymentMessage as a one-character code.
 */
enum class ModeType(private val code: String) {
    NONE("0"),
    ONLINE("1"),
    OFFLINE("2");

    fun code(): String = code
}
