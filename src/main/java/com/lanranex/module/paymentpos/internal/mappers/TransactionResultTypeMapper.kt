package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.TransactionResultType
import com.lanranex.module.paymentpos.internal.settings.Decision

/**
 * These utilities provide `to` methods for converting default public classes to internal classes and vice versa.
 */
object TransactionResultTypeMapper {
    /**
     * This method converts an internal class to a default public class.
     * @param internalTransactionResultType internal class that will be transformed from.
     * @return See [TransactionResultType].
     */
    @JvmStatic
    fun toPublic(internalTransactionResultType: Decision): TransactionResultType {
        // The match is by constant name. Enum valueOf throws IllegalArgumentException when
        // TransactionResultType has no constant spelled like the Decision value.
        return TransactionResultType.valueOf(internalTransactionResultType.name)
    }

    /**
     * This method converts a default public class to an internal class.
     * @param publicTransactionResultType default public class that will be transformed from.
     * @return See [Decision].
     */
    @JvmStatic
    fun toInternal(publicTransactionResultType: TransactionResultType): Decision {
        // The name lookup is left to Decision.fromName. Renaming a public constant changes the
        // name it receives.
        return Decision.fromName(publicTransactionResultType.name)
    }
}
