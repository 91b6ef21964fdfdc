package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.TransactionType
import com.lanranex.module.paymentpos.internal.settings.TransactionType2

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
    fun toPublic(internalTransactionType: TransactionType2): TransactionType {
        // The match is by constant name. Enum valueOf throws IllegalArgumentException when
        // TransactionType has no constant spelled like the TransactionType2 value.
        return TransactionType.valueOf(internalTransactionType.name)
    }

    /**
     * This method converts a default public class to an internal class.
     * @param publicTransactionType default public class that will be transformed from.
     * @return See [TransactionType2].
     */
    @JvmStatic
    fun toInternal(publicTransactionType: TransactionType): TransactionType2 {
        // The name lookup is left to TransactionType2.fromName. Renaming a public constant changes
        // the name it receives.
        return TransactionType2.fromName(publicTransactionType.name)
    }
}
