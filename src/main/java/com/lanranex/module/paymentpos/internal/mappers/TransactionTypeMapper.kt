package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.TransactionType
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType

/**
 * These utilities provide `to` methods for converting default public classes to internal classes and vice versa.
 */
object TransactionTypeMapper {
    /**
     * This method converts an internal class to a default public class.
     * @param internalTransactionType internal class that will be transformed from.
     * @return See [TransactionType].
     */
    @JvmStatic
    fun toPublic(internalTransactionType: InternalTransactionType): TransactionType {
        // The match is by constant name. Enum valueOf throws IllegalArgumentException when
        // TransactionType has no constant spelled like the InternalTransactionType value.
        return TransactionType.valueOf(internalTransactionType.name)
    }

    /**
     * This method converts a default public class to an internal class.
     * @param publicTransactionType default public class that will be transformed from.
     * @return See [InternalTransactionType].
     */
    @JvmStatic
    fun toInternal(publicTransactionType: TransactionType): InternalTransactionType {
        // The name lookup is left to InternalTransactionType.fromName. Renaming a public constant changes
        // the name it receives.
        return InternalTransactionType.fromName(publicTransactionType.name)
    }
}
