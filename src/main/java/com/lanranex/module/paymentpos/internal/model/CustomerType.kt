package com.lanranex.module.paymentpos.internal.model

/**
 * Who starts the payment: the cardholder (CIT) or the merchant (MIT). Sent in SaleRequest as a
 * one-character code.
 */
enum class CustomerType(private val code: String) {
    CIT("C"),
    MIT("M");

    fun code(): String = code
}
