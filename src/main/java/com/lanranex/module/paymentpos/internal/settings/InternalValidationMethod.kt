package com.lanranex.module.paymentpos.internal.settings

/**
 * How the cardholder validated the transaction. The public TransactionValidationMethod has the
 * same constant names, so the mappers convert by name. CvmEvaluator's `when`s list every constant
 * without an else branch, so a new constant must be added there too.
 */
enum class InternalValidationMethod {
    NO_PIN_NO_SIGNATURE,
    REQUEST_SIGNATURE,
    WITH_PIN_REQUEST_SIGNATURE,
    WITH_PIN_SIGNATURE_NOT_NECESSARY,
    WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE;

    companion object {
        /**
         * Exact, case-sensitive match. An unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromName(name: String): InternalValidationMethod = valueOf(name)
    }
}
