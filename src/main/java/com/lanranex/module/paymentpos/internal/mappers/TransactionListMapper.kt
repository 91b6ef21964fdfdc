/*
 * Turns an internal Batch into a public TransactionList, taking the batch timestamp as maxDate.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.TransactionList
import com.lanranex.module.paymentpos.internal.batch.Batch

object TransactionListMapper {

	fun toPublicTransactionList(transactionList: Batch): TransactionList {
		val publicTransactionList = TransactionList()

		publicTransactionList.maxDate = transactionList.timestamp
		// A null items list leaves transactions null rather than empty; otherwise each item is
		// converted in order through TransactionResultMapper.
		publicTransactionList.transactions = transactionList.items?.map {
			TransactionResultMapper.toPublicResult(it)
		}

		return publicTransactionList
	}
}
