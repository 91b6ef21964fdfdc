/*
 * Lists transactions for a connection with a GET request, turning the request's map form into
 * query parameters and parsing the reply as TransactionsListResponse.
 */
package com.lanranex.module.paymentpos.internal.remote

import com.lanranex.module.paymentpos.internal.api.ApiClient
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.transactions.TransactionsListRequest
import com.lanranex.module.paymentpos.internal.transactions.TransactionsListResponse
import io.ktor.client.request.get
import io.ktor.client.request.parameter

internal object TransactionsService {
    /**
     * List transactions
     */
    suspend fun listTransactions(
        connection: Connection,
        request: TransactionsListRequest
    ): TransactionsListResponse =
        ApiClient.createClient("transactions/list", connection).get<TransactionsListResponse> {
            // Each map entry becomes one query parameter through its value's toString; Ktor's
            // parameter leaves out any entry whose value is null.
            request.toMap().map { parameter(it.key, it.value) }
        }
}
