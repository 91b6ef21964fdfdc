package com.lanranex.module.paymentpos.internal.transactions

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * Transactions list query
 */
@Serializable
internal data class TransactionsListRequest(
        /**
         * The maximum creation time of the transactions to retrieve
         */
        private val maxDate: LocalDateTime?,
        /**
         * The requesting POS serial number
         */
        private val serialNumber: String?
) {
    /**
     * Builds the query map. Null fields are left out, and so is an empty serial number, so the map
     * may be empty.
     */
    fun toMap() : HashMap<String, String> {
        val map = HashMap<String, String>()
        maxDate?.let{
            // Fourteen digits with no separators, from year down to seconds.
            map["max_date"] = ConversionUtils.formatDateTime(it, "yyyyMMddHHmmss")
        }
        serialNumber?.let {
            if(it.isNotEmpty()) {
                map["serial_number"] = it
            }
        }
        return map
    }
}
