package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.TransactionValidationMethod
import com.lanranex.module.paymentpos.internal.settings.InternalValidationMethod

/**
 * These utilities provide `to` methods for converting default public classes to internal classes and vice versa.
 */
object ValidationMethodMapper {
    /**
     * This method converts an internal class to a default public class.
     * @param internalTransactionValidationMethod internal class that will be transformed from.
     * @return See [TransactionValidationMethod].
     */
    @JvmStatic
    fun toPublic(internalTransactionValidationMethod: InternalValidationMethod): TransactionValidationMethod {
        // The match is by constant name. Enum valueOf throws IllegalArgumentException when
        // TransactionValidationMethod has no constant spelled like the InternalValidationMethod
        // value.
        return TransactionValidationMethod.valueOf(internalTransactionValidationMethod.name)
    }

    /**
     * This method converts a default public class to an internal class.
     * @param publicTransactionValidationMethod public class that will be transformed from.
     * @return See [InternalValidationMethod].
     */
    @JvmStatic
    fun toInternal(publicTransactionValidationMethod: TransactionValidationMethod): InternalValidationMethod {
        // The name lookup is left to InternalValidationMethod.fromName. Renaming a public constant
        // changes the name it receives.
        return InternalValidationMethod.fromName(publicTransactionValidationMethod.name)
    }
}
