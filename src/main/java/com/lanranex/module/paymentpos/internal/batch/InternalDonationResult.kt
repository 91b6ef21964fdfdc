package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.Decision
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.datetime.LocalDateTime

/**
 * Represents an internal result for a donation.
 * @property resultType donation result type. See [Decision].
 * @property merchantCode merchant code (the DONATIONS_COMMERCE setting when the host gives none).
 * @property commerceName commerce name (the DONATIONS_ENTITY setting when the host gives none).
 * @property commerceNumber commerce number.
 * @property dateTime date and time of donation.
 * @property amount donation amount.
 * @property currency currency used for donation. See [InternalCurrency].
 * @property bankName bank name the host gave.
 * @property authorizationCode authorization code the host gave.
 * @property operationNumber operation number the host gave.
 * @property deniedCode code of a denial.
 * @property deniedDescription description of a denial.
 */
class InternalDonationResult {
    /**
     * The donation result type.
     * Indicates the outcome of the donation result.
     */
    var resultType: Decision = Decision.DENIED

    /**
     * The merchant code (the DONATIONS_COMMERCE setting when the host gives none).
     */
    var merchantCode: String = ""

    /**
     * The commerce name (the DONATIONS_ENTITY setting when the host gives none).
     */
    var commerceName: String = ""

    /**
     * The commerce number.
     */
    var commerceNumber: String = ""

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
     * The bank name the host gave.
     */
    var bankName: String = ""

    /**
     * The authorization code the host gave.
     */
    var authorizationCode: String = ""

    /**
     * The operation number the host gave.
     */
    var operationNumber: String = ""

    /**
     * The code of a denial.
     */
    var deniedCode: String? = null

    /**
     * The description of a denial.
     */
    var deniedDescription: String? = null
}
