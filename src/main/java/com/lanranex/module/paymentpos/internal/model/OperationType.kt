package com.lanranex.module.paymentpos.internal.model

/**
 * Operation requested from the payment host, sent in SaleRequest as one raw byte. The values are
 * those of DelcoOperation, which the host echoes in its ResultMessage.
 */
enum class OperationType(private val code: Int) {
    SALE(0),
    REFUND(1),
    PREAUTHORIZATION(2),
    PREAUTHORIZATION_CONFIRMATION(3),
    PREAUTHORIZATION_CANCELLATION(4),
    PREAUTHORIZATION_SUBSTITUTION(5),
    REVERSAL(6);

    fun code(): Int = code
}
