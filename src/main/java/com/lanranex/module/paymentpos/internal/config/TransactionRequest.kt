package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.settings.TransactionParameter
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType

internal open class TransactionRequest : RequestParameters {
    /**
     * Obtains the transaction type identifier
     */
    val transactionType: InternalTransactionType

    /**
     * Obtains the transaction amount
     */
    val amount: Long

    /**
     * Obtains the transaction operation number
     */
    val operationNumber: String?

    /**
     * Obtains the transaction authorization code
     */
    val authorizationCode: String?

    /**
     * Obtains the transaction date
     */
    val transactionDate: String?

    /**
     * Obtains the customer reference information
     */
    val customerReference: String?

    /**
     * Transaction parameters specific class
     *
     * @param parameters A HashMap of parameters
     */
    protected constructor(parameters: HashMap<String, String>): super(parameters) {
        // A missing transaction type defaults to SALE. Any present value is handed to fromValue as
        // is.
        this.transactionType =
            getParams(this)[TransactionParameter.TRANSACTION_TYPE.name]?.let { InternalTransactionType.fromValue(it) }
                ?: InternalTransactionType.SALE

        // The amount must be a decimal integer string, for example "1250" gives 1250. A missing
        // amount becomes 0, and a non-numeric one makes toLong throw NumberFormatException.
        this.amount = getOrDefault(TransactionParameter.AMOUNT, "0").toLong()
        this.operationNumber = get(TransactionParameter.OPERATION_NUMBER)
        this.authorizationCode = get(TransactionParameter.AUTHORIZATION_CODE)
        this.transactionDate = get(TransactionParameter.TRANSACTION_DATE)
        this.customerReference = get(TransactionParameter.CUSTOMER_REFERENCE)
    }
}
