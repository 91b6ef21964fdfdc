package com.lanranex.module.paymentpos

/**
 * Result of a transaction.
 */
enum class TransactionResultType {
    DENIED,
    ACCEPTED
}
