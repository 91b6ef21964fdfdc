package com.lanranex.module.paymentpos

import kotlinx.datetime.LocalDateTime

/**
 * A list of transactions.
 */
class TransactionList {
    /**
     * Date up to which the list holds transactions.
     */
    var maxDate: LocalDateTime? = null

    var transactions: List<TransactionResult>? = null
}
