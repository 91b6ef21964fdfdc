package com.lanranex.module.paymentpos.internal.model

/**
 * Whether the payment is confirmed, sent in PaymentMessage as one raw byte.
 */
enum class ConfirmationFlag(private val code: Int) {
    NO(0),
    YES(1);

    fun code(): Int = code
}
