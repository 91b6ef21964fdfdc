package com.lanranex.module.paymentpos

/**
 * How the cardholder validated the transaction.
 */
enum class TransactionValidationMethod {
    NO_PIN_NO_SIGNATURE,
    REQUEST_SIGNATURE,
    WITH_PIN_REQUEST_SIGNATURE,
    WITH_PIN_SIGNATURE_NOT_NECESSARY,
    WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE
}
