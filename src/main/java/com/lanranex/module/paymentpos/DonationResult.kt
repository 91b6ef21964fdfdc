/*
 * Serializable, mutable outcome of a donation payment, which starts out denied with empty text
 * fields and zero amount until its fields are assigned.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

@Serializable
class DonationResult {
    var result: TransactionResultType = TransactionResultType.DENIED
    var merchantCode = ""
    var commerceName = ""
    var commerceNumber = ""
    /**
     * Defaults to the local time when the object is constructed, so an unfilled result still
     * carries a timestamp.
     */
    var datetime: LocalDateTime = DateTimes.currentLocalDateTime()
    var amount: Long = 0
    var currency: Currency? = null
    var bankName = ""
    var authorizationCode = ""
    var operationNumber = ""
    var deniedCode: String? = null
    var deniedDescription: String? = null
}
