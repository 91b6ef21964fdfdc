package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.Decision
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime

/**
 * Represents an internal result for a donation.
 * @property resultType donation result type. See [Decision].
 * @property name donation name.
 * @property code donation code.
 * @property description donation description.
 * @property dateTime date and time of donation.
 * @property amount donation amount.
 * @property currency currency used for donation. See [InternalCurrency].
 * @property reference donation reference.
 * @property receipt donation receipt information.
 * @property signature digital signature of the donation data.
 * @property note additional notes or comments.
 * @property message donation message.
 */
class InternalDonationResult {
    /**
     * The donation result type.
     * Indicates the outcome of the donation result.
     */
    var resultType: Decision = Decision.DENIED

    /**
     * The name of the donation.
     */
    var name: String = ""

    /**
     * The code associated with the donation.
     */
    var code: String = ""

    /**
     * A description of the donation.
     */
    var description: String = ""

    /**
     * The date and time of the donation.
     */
    var dateTime: LocalDateTime = DateTimes.currentLocalDateTime()

    /**
     * The amount of the donation.
     */
    var amount: Long = 0

    /**
     * The currency used for the donation.
     */
    var currency: InternalCurrency? = null

    /**
     * The reference number for the donation.
     */
    var reference: String = ""

    /**
     * The receipt information for the donation.
     */
    var receipt: String = ""

    /**
     * The digital signature of the donation data.
     */
    var signature: String = ""

    /**
     * Additional notes or comments about the donation.
     */
    var note: String? = null

    /**
     * The message related to the donation.
     */
    var message: String? = null
}
