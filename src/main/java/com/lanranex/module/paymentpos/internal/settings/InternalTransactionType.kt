package com.lanranex.module.paymentpos.internal.settings

/**
 * The one internal transaction type. The public TransactionType and this enum share every
 * constant name, so the mappers convert by name. The facade stores the constant name under
 * TransactionParameter.TRANSACTION_TYPE and TransactionRequest reads it back with [fromValue].
 */
enum class InternalTransactionType {
    SALE,
    REFUND,
    PREAUTHORIZATION,
    PREAUTHORIZATION_CONFIRMATION,
    PREAUTHORIZATION_CANCELLATION,
    PREAUTHORIZATION_SUBSTITUTION,
    REVERSAL;

    companion object {
        /**
         * Exact, case-sensitive match. An unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromName(name: String): InternalTransactionType = valueOf(name)

        /**
         * Reads a stored value, which is the constant name; an unknown value gives null, so the
         * caller picks its own default.
         */
        @JvmStatic
        fun fromValue(value: String): InternalTransactionType? = values().firstOrNull { it.name == value }
    }
}
