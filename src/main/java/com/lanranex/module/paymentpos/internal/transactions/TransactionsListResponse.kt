package com.lanranex.module.paymentpos.internal.transactions

import com.lanranex.module.paymentpos.TransactionResult
import com.lanranex.module.paymentpos.internal.mappers.TransactionResultMapper
import kotlinx.serialization.Serializable

/**
 * Transactions list answer: `{"data": [<TransactionResult>, ...]}`. Each item has the JSON form
 * of the public TransactionResult (datetime as ISO-8601 text).
 */
@Serializable
internal class TransactionsListResponse(
        /**
         * The transactions, absent when the server gives none
         */
        private val data: List<TransactionResult>? = null
) {
    /**
     * The transactions as internal results, or null when the answer carries none.
     */
    val parsedBody get() = data?.map { TransactionResultMapper.toInternalResult(it) }
}
