/*
 * Kinds of transaction that a signature request can carry; SALE is its default.
 */
package com.lanranex.module.paymentpos

/**
 * Type of a transaction.
 */
enum class TransactionType {
    SALE,
    REFUND,
    PREAUTHORIZATION,
    PREAUTHORIZATION_CONFIRMATION,
    PREAUTHORIZATION_CANCELLATION,
    PREAUTHORIZATION_SUBSTITUTION,
    REVERSAL
}
