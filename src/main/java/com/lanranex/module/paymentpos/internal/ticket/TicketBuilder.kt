/*
 * Turns an InternalTransactionResult into a printable payment ticket whose output type T is chosen
 * by a subclass. buildTicket is the single entry point: it runs prepare, filters on the
 * transaction type, picks buildAccepted or buildRejected by result decision and party, then runs
 * finish, and turns any exception into a logged null. Subclasses assemble their output from the
 * protected section builders. Each builder reads only the shared transactionResult and returns a
 * TextFormatter text block, which is shorter or empty when optional fields are blank. Labels come
 * from LanguageStrings keyed by SpanishMessages constants.
 */
package com.lanranex.module.paymentpos.internal.ticket

import com.lanranex.module.paymentpos.internal.batch.InternalTransactionResult
import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.messages.SpanishMessages
import com.lanranex.module.paymentpos.internal.settings.Decision
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.lanranex.module.paymentpos.internal.settings.Party
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import kotlin.math.sign

/**
 * Abstract base class for ticket builders.
 *
 * Defines the template method pattern for building tickets.
 *
 * Template method flow (buildTicket):
 * 1. prepare()
 * 2. Check transaction type eligibility; if not eligible → null
 * 3. If resultType == ACCEPTED → buildAccepted(ticketType)
 * Else if COMMERCE → buildRejected()
 * Else → null
 * 4. finish()
 *
 * @param T Output type
 */
abstract class TicketBuilder<T>(
    protected val transactionResult: InternalTransactionResult
) {


    /**
     * Runs at the start of buildTicket, before the transaction type is checked, so it runs even
     * when no ticket results; finish is not guaranteed to follow it.
     */
    protected abstract fun prepare()

    /** Called at the end of ticket building. */
    protected abstract fun finish()

    /**
     * Called only for results whose decision is ACCEPTED and whose type is in buildTicket's list;
     * the party tells the subclass whose copy is being built.
     */
    protected abstract fun buildAccepted(ticketType: Party): T?


    protected abstract fun buildRejected(): T?


    protected fun buildHeader(): String {
        // Each of the four location lines is skipped when blank, but the merchant code/serial line
        // and the date/time line are always written, even if their values are empty.
        val sb = StringBuilder()
        if (this.transactionResult.commerceName.isNotEmpty()) {
            sb.append(TextFormatter.wrapText(this.transactionResult.commerceName))
        }
        if (this.transactionResult.commerceAddress.isNotEmpty()) {
            sb.append(TextFormatter.wrapText(this.transactionResult.commerceAddress))
        }
        if (this.transactionResult.commerceTown.isNotEmpty()) {
            sb.append(TextFormatter.wrapText(this.transactionResult.commerceTown))
        }
        if (this.transactionResult.commerceProvince.isNotEmpty()) {
            sb.append(TextFormatter.wrapText(this.transactionResult.commerceProvince))
        }
        sb.append(TextFormatter.formatLine(
            LanguageStrings.getString(SpanishMessages.TICKETS_COMMERCE_FUC) + ' ' + this.transactionResult.merchantCode,
            LanguageStrings.getString(SpanishMessages.TICKETS_DEVICE_SERIAL_NUMBER) + ' ' + this.transactionResult.serialNumber
        ))
        // Date and time both come from the same datetime value formatted with two patterns, so
        // they always describe one instant.
        sb.append(TextFormatter.formatLine(
            LanguageStrings.getString(SpanishMessages.TICKETS_DATE) + ' ' + ConversionUtils.formatDateTime(this.transactionResult.datetime, "dd/MM/yyyy"),
            LanguageStrings.getString(SpanishMessages.TICKETS_TIME) + ' ' + ConversionUtils.formatDateTime(this.transactionResult.datetime, "HH:mm:ss")
        ))
        return sb.toString()
    }



    protected fun buildPaymentInfo(ticketType: Boolean): String {
        val sb = StringBuilder()
        if (this.transactionResult.cardCardholderName.isNotEmpty()) {
            sb.append(TextFormatter.wrapText(this.transactionResult.cardCardholderName))
        }


        // Stays empty when cardPAN is empty, which later suppresses the account-number line.
        // Example: a 12-digit PAN 123456789012 becomes ********9012, while a PAN of four or fewer
        // characters is printed unchanged.
        var maskedAccountNumber = ""
        if (this.transactionResult.cardPAN.isNotEmpty()) {
            // if there are more than 4 digits, replace the digits before the last 4 with asterisks.
            if (transactionResult.cardPAN.length > 4) {
                val maskedDigits = "*".repeat(transactionResult.cardPAN.length - 4)
                val last4Digits = transactionResult.cardPAN.substring(transactionResult.cardPAN.length - 4)
                maskedAccountNumber = maskedDigits + last4Digits
            } else {
                maskedAccountNumber = transactionResult.cardPAN
            }
        }

        // The AID line is keyed on the label only, so an empty label drops the line even if
        // cardAID is set.
        if (transactionResult.cardAIDLabel.isNotEmpty()) {
            sb.append(TextFormatter.formatLine(transactionResult.cardAIDLabel, transactionResult.cardAID))
        }
        if (maskedAccountNumber.isNotEmpty()) {
            // The masked account number shares one line with the card sequence number; the line is
            // omitted when no PAN was supplied.
            sb.append(TextFormatter.formatLine(maskedAccountNumber, transactionResult.cardSequenceNumber))
        }


        if (transactionResult.transactionNumber.isNotEmpty()) {
            sb.append(TextFormatter.formatLine(
                LanguageStrings.getString(SpanishMessages.TICKETS_TRANSACTION_NUMBER),
                transactionResult.transactionNumber
            ))
        }

        // Only the four contactless and NFC reading types add the marker line, and every other
        // reading type adds nothing. The VISA prefix additionally needs visaContactless, giving
        // "VISA CONTACTLESS" instead of "CONTACTLESS".
        when (this.transactionResult.readingType) {
            InternalReadingType.CONTACTLESS_CHIP,
            InternalReadingType.CONTACTLESS_MAGSTRIPE,
            InternalReadingType.NFC_CHIP,
            InternalReadingType.NFC_MAGSTRIPE -> {
                if (this.transactionResult.visaContactless) {
                    sb.append("VISA ")
                }
                sb.append("CONTACTLESS")
                sb.append(TextFormatter.newLine())
            }
            else -> {}
        }
        return sb.toString()
    }


    protected fun buildTransactionType(): String {
        val sb = StringBuilder()
        val name = this.transactionResult.type.name


        // The message key comes from the enum constant's name, e.g. SALE looks up "TICKETS_SALE".
        // Renaming an InternalTransactionType constant changes which string is looked up.
        val msgKey = SpanishMessages.fromName("TICKETS_$name")
        val text = LanguageStrings.getString(msgKey)


        // Example: a transactionMethod of "X" turns the looked-up text T into "T (X)"; an empty
        // method adds nothing.
        val note = if (this.transactionResult.transactionMethod.isNotEmpty()) {
            " (${transactionResult.transactionMethod})"
        } else ""

        // The combined text is wrapped, so a long label plus method may span several printed
        // lines.
        sb.append(TextFormatter.wrapText("$text$note"))
        return sb.toString()
    }



    protected fun buildAuthorization(): String {
        val sb = StringBuilder()
        // The bank name, the authorization/operation line and the result line are always printed;
        // only the reference line is optional.
        sb.append(TextFormatter.centerText(this.transactionResult.bankName))
        sb.append(TextFormatter.formatLine(
            LanguageStrings.getString(SpanishMessages.TICKETS_AUTHORIZATION_CODE) + ' ' + this.transactionResult.authorizationCode,
            LanguageStrings.getString(SpanishMessages.TICKETS_OPERATION_NUMBER) + ' ' + this.transactionResult.operationNumber
        ))
        // When arcCode is empty the response code shown is "00", so the line never ends with a
        // bare label.
        sb.append(TextFormatter.formatLine(
            LanguageStrings.getString(SpanishMessages.TICKETS_RESULT_AUTHORIZED),
            LanguageStrings.getString(SpanishMessages.TICKETS_RESPONSE_CODE) + ' ' +
                if (this.transactionResult.arcCode.isNotEmpty()) this.transactionResult.arcCode else "00"
        ))
        val text = this.transactionResult.reference
        // reference is nullable, so both null and empty values skip the wrapped line.
        if (text != null && text.isNotEmpty()) {
            sb.append(TextFormatter.wrapText(text))
        }
        return sb.toString()
    }



    protected fun buildDcc(): String {
        val sb = StringBuilder()
        val amount = this.transactionResult.dccAmount
        // The DCC block needs a strictly positive dccAmount and a currency. For example, a
        // dccAmount of 0 has sign 0 and skips the block, while the local amount below may still
        // print. The !! on the following lines hold because both values were just checked.
        if (amount != null && amount.sign == 1 && this.transactionResult.dccCurrency != null) {
            sb.append(TextFormatter.centerText(
                LanguageStrings.getString(SpanishMessages.TICKETS_DCC_TRANSACTION_AMOUNT)
            ))
            sb.append(TextFormatter.centerText(
                this.transactionResult.dccCurrency!!.format(this.transactionResult.dccAmount!!)
            ))
        }

        if (this.transactionResult.currency != null) {
            // The amount is printed only when a currency is present and the amount is above
            // zero.
            if (this.transactionResult.amount > 0) {
                sb.append(TextFormatter.centerText(
                    this.transactionResult.currency!!.format(this.transactionResult.amount)
                ))
            }
        }

        return sb.toString()
    }


    protected fun buildAdditionalInfo(): String {
        val sb = StringBuilder()
        val additionalInfo = this.transactionResult.dccMessage
        if (additionalInfo != null && additionalInfo.isNotEmpty()) {

            // The message is split on the exact " | " separator, and each part is trimmed and then
            // split into lines. Example: "A | B" yields centered lines A and B; an empty line from
            // splitLines becomes a bare newline, which keeps blank spacing.
            val parts = additionalInfo.split(" | ")
            for (part in parts) {
                val lines = TextFormatter.splitLines(part.trim())
                for (text in lines) {
                    if (text.isNotEmpty()) {
                        sb.append(TextFormatter.centerText(text))
                    } else {
                        sb.append(TextFormatter.newLine())
                    }
                }
            }
        }
        return sb.toString()
    }


    protected fun buildCopyLabel(ticketType: Party): String {
        val sb = StringBuilder()
        // COMMERCE with REFUND gets TICKETS_COMMERCE_COPY, and COMMERCE otherwise gets
        // TICKETS_COMMERCE_TICKET. Any other party with REFUND gets TICKETS_CLIENT_TICKET, and
        // otherwise TICKETS_CLIENT_COPY, so refunds swap which party's label is the ticket and
        // which is the copy.
        if (ticketType == Party.COMMERCE) {
            if (this.transactionResult.type == InternalTransactionType.REFUND) {
                sb.append(TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_COMMERCE_COPY)
                ))
            } else {
                sb.append(TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_COMMERCE_TICKET)
                ))
            }
        } else {
            if (this.transactionResult.type == InternalTransactionType.REFUND) {
                sb.append(TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_CLIENT_TICKET)
                ))
            } else {
                sb.append(TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_CLIENT_COPY)
                ))
            }
        }
        return sb.toString()
    }



    protected fun buildDeniedOperation(): String {
        // The title is printed first; the error code and description follow, framed between two
        // separator lines of asterisks, and deniedCode is concatenated as is.
        val sb = StringBuilder()
        sb.append(TextFormatter.centerText(
            LanguageStrings.getString(SpanishMessages.TICKETS_DENIED_OPERATION)
        ))
        sb.append(TextFormatter.separatorLine("*"))
        sb.append(TextFormatter.wrapText(
            LanguageStrings.getString(SpanishMessages.TICKETS_ERROR_CODE) + ' ' + this.transactionResult.deniedCode
        ))
        // A null deniedDescription throws here. When this is reached through buildTicket, the exception
        // is caught and the ticket becomes null.
        sb.append(TextFormatter.wrapText(this.transactionResult.deniedDescription!!))
        sb.append(TextFormatter.separatorLine("*"))
        return sb.toString()
    }



    protected fun buildDonation(): String {
        val sb = StringBuilder()
        // Without a donationResult the method returns an empty string, so callers can append it
        // unconditionally.
        val donationResult = this.transactionResult.donationResult
        if (donationResult != null) {
            sb.append(TextFormatter.separatorLine("*"))


            if (donationResult.resultType == Decision.ACCEPTED) {
                sb.append(TextFormatter.centerText(LanguageStrings.getString(SpanishMessages.TICKETS_DONATION_ACCEPTED_MESSAGE)))
            } else {
                sb.append(TextFormatter.centerText(LanguageStrings.getString(SpanishMessages.TICKETS_DONATION_DENIED_MESSAGE)))
            }

            sb.append(TextFormatter.separatorLine("*"))
            // The commerce name, merchant number, date and bank come from the donation, but the
            // serial number is taken from the main transaction.
            sb.append(TextFormatter.wrapText(donationResult.commerceName))
            sb.append(TextFormatter.formatLine(
                LanguageStrings.getString(SpanishMessages.TICKETS_COMMERCE_FUC) + ' ' + donationResult.commerceNumber,
                LanguageStrings.getString(SpanishMessages.TICKETS_DEVICE_SERIAL_NUMBER) + ' ' + this.transactionResult.serialNumber
            ))
            sb.append(TextFormatter.formatLine(
                LanguageStrings.getString(SpanishMessages.TICKETS_DATE) + ' ' + ConversionUtils.formatDateTime(donationResult.dateTime, "dd/MM/yyyy"),
                LanguageStrings.getString(SpanishMessages.TICKETS_TIME) + ' ' + ConversionUtils.formatDateTime(donationResult.dateTime, "HH:mm:ss")
            ))
            sb.append(TextFormatter.centerText(donationResult.bankName))

            if (donationResult.resultType == Decision.ACCEPTED) {
                // Approved data
                sb.append(TextFormatter.formatLine(
                    LanguageStrings.getString(SpanishMessages.TICKETS_AUTHORIZATION_CODE) + ' ' + donationResult.authorizationCode,
                    LanguageStrings.getString(SpanishMessages.TICKETS_OPERATION_NUMBER) + ' ' + donationResult.operationNumber
                ))
                sb.append(TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_RESULT_AUTHORIZED)
                ))
            } else {
                // Declined data
                sb.append(TextFormatter.wrapText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_ERROR_CODE) + ' ' + donationResult.deniedCode
                ))
                // deniedDescription and currency are force-unwrapped, so a null value throws. When reached
                // through buildTicket, this yields a null ticket.
                sb.append(TextFormatter.wrapText(donationResult.deniedDescription!!))
            }
            // The amount line is printed for both accepted and declined donations, after the
            // outcome-specific lines.
            sb.append(TextFormatter.centerText(
                donationResult.currency!!.format(donationResult.amount)
            ))
        }
        return sb.toString()
    }


    /**
     * COMMERCE is allowed for sales and the four preauthorization types, and every other party is
     * allowed only for REFUND. buildTicket does not apply this check itself.
     */
    protected fun isAllowedFor(ticketType: Party): Boolean {
        return if (ticketType == Party.COMMERCE) {
            listOf(
                InternalTransactionType.SALE, InternalTransactionType.PREAUTHORIZATION,
                InternalTransactionType.PREAUTHORIZATION_CONFIRMATION,
                InternalTransactionType.PREAUTHORIZATION_CANCELLATION,
                InternalTransactionType.PREAUTHORIZATION_SUBSTITUTION
            ).contains(this.transactionResult.type)
        } else {
            listOf(InternalTransactionType.REFUND).contains(this.transactionResult.type)
        }
    }

    /**
     * Builds the ticket using the template method pattern.
     */
    fun buildTicket(ticketType: Party): T? {
        return try {
            prepare()

            // REFUND is accepted here for every party, so any narrowing by party happens inside
            // the subclass builders, for example through isAllowedFor.
            val validTypes = listOf(
                InternalTransactionType.SALE,
                InternalTransactionType.REFUND,
                InternalTransactionType.PREAUTHORIZATION,
                InternalTransactionType.PREAUTHORIZATION_CONFIRMATION,
                InternalTransactionType.PREAUTHORIZATION_CANCELLATION,
                InternalTransactionType.PREAUTHORIZATION_SUBSTITUTION
            )

            if (validTypes.contains(this.transactionResult.type)) {
                // A non-accepted result for a party other than COMMERCE yields null, yet finish
                // still runs on that path.
                val result = if (this.transactionResult.result == Decision.ACCEPTED) {
                    buildAccepted(ticketType)
                } else if (ticketType == Party.COMMERCE) {

                    buildRejected()
                } else {

                    null
                }

                // finish runs only when the type is valid and no earlier step threw; an exception
                // in buildAccepted or buildRejected skips it.
                finish()
                result
            } else {
                // Types outside the list return null without calling finish, after prepare has
                // already run.
                Logger.instance.log(LogLevel.Info, "Transaction type has no ticket")
                null
            }
        } catch (e: Exception) {
            // e.message can be null, in which case toString logs the text "null". The exception
            // itself is swallowed, and the caller only sees a null ticket.
            Logger.instance.log(LogLevel.Error, e.message.toString())
            null
        }
    }
}
