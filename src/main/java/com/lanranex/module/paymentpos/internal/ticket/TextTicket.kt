package com.lanranex.module.paymentpos.internal.ticket

import com.lanranex.module.paymentpos.internal.batch.InternalTransactionResult
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.messages.SpanishMessages
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.InternalValidationMethod
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.lanranex.module.paymentpos.internal.settings.Party
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.support.CvmEvaluator

/**
 * Ticket builder that produces plain-text receipts.
 *
 * Extends [TicketBuilder] and is responsible for validation-method rendering,
 * contactless labeling, and the signature block using [TextFormatter].
 *
 * Validation-method rendering:
 * - [InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE] and [InternalValidationMethod.REQUEST_SIGNATURE]
 *   always get the signature block.
 * - For [InternalValidationMethod.NO_PIN_NO_SIGNATURE]: appends contactless label
 *   per [InternalReadingType], then delegates to [buildSignatureBlock] if a signature is present,
 *   or emits the "signature not necessary" line when the terminal is not supported.
 * - For [InternalValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE]: renders
 *   the "transaction with PIN" line followed by the device-verified line, and calls buildSignatureBlock()
 *   if a signature is present.
 * - For [InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY]: renders
 *   the "transaction with PIN" line and then either buildSignatureBlock() (when a signature is present)
 *   or the "signature not necessary" line (when no signature and the terminal is not supported).
 * - No-signature path:
 *   - Supported terminals → no "signature not necessary" line.
 *   - Unsupported terminals → "signature not necessary" printed.
 * - Signature path:
 *   - Refund / preauth-* → commerce signature title, separator, …
 *   - Others on supported terminals → client signature title, separator, …
 */
class TextTicket(transactionResult: InternalTransactionResult) : TicketBuilder<String>(transactionResult) {

    // ── Lifecycle hooks ────────────────────────────────────────────────────

    override fun prepare() {
        Logger.log(level = LogLevel.Info, message = "Generating text tickets")
    }

    override fun finish() {
        Logger.log(level = LogLevel.Info, message = "Text tickets generated")
    }

    // ── Signature block ────────────────────────────────────────────────────

    /**
     * Builds the signature block:
     * - commerce signature title for REFUND / preauth-* transaction types
     * - client signature title for other transaction types on supported terminals
     * - a separator line
     * - 4 blank lines
     * - a separator line
     */
    private fun buildSignatureBlock(): String {
        val sb = StringBuilder()

        val commerceTypes = listOf(
            InternalTransactionType.REFUND,
            InternalTransactionType.PREAUTHORIZATION_CONFIRMATION,
            InternalTransactionType.PREAUTHORIZATION_SUBSTITUTION,
            InternalTransactionType.PREAUTHORIZATION_CANCELLATION,
        )

        // The commerce check comes before the terminal check, so the four commerce types get the
        // commerce title on any terminal. Other types on an unsupported terminal get no title, but
        // the separators and blank lines are still printed.
        if (transactionResult.type in commerceTypes) {
            sb.append(
                TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_COMMERCE_SIGNATURE)
                )
            )
        } else if (CvmEvaluator.isSupportedTerminal(transactionResult.terminalType)) {
            sb.append(
                TextFormatter.centerText(
                    LanguageStrings.getString(SpanishMessages.TICKETS_CLIENT_SIGNATURE)
                )
            )
        }

        sb.append(TextFormatter.separatorLine("-"))
        // The four blank lines between the two separators are the space left for signing.
        sb.append(TextFormatter.newLine()) // 1st blank
        sb.append(TextFormatter.newLine()) // 2nd blank
        sb.append(TextFormatter.newLine()) // 3rd blank
        sb.append(TextFormatter.newLine()) // 4th blank
        sb.append(TextFormatter.separatorLine("-"))

        return sb.toString()
    }

    /**
     * True when no signature bitmap was captured: null or zero bytes.
     */
    private fun ByteArray?.isNullOrEmpty() = this == null || this.isEmpty()

    // ── Abstract implementations ───────────────────────────────────────────

    override fun buildAccepted(ticketType: Party): String {
        val ticketData = StringBuilder()

        // Steps are numbered to match buildRejected. Step 6 here is the validation block built
        // below.
        ticketData.append(buildHeader())                   // 1. Header
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildPaymentInfo(true))          // 2. Payment info
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildTransactionType())          // 3. Transaction type
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildAuthorization())            // 4. Authorization
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildDcc())                      // 5. DCC
        ticketData.append(TextFormatter.newLine())

        val validationData = StringBuilder()

        // The validation block and its trailing blank line are added only when isAllowedFor
        // accepts this ticketType. Otherwise validationData stays empty and appending it adds
        // nothing.
        if (isAllowedFor(ticketType)) {
            when (transactionResult.validationMethod) {
                InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY -> {
                    validationData.append(
                        TextFormatter.centerText(
                            LanguageStrings.getString(SpanishMessages.TICKETS_VALIDATION_METHOD_TRANSACTION_WITH_PIN)
                        )
                    )
                    // A signature counts as present only when it is non-null and non-empty. The
                    // same test is used in every branch.
                    if (!transactionResult.signatureBitmap.isNullOrEmpty()) {
                        // Optional signature present — print signature block
                        validationData.append(buildSignatureBlock())
                    } else if (!CvmEvaluator.isSupportedTerminal(transactionResult.terminalType)) {
                        // No signature and terminal is not supported
                        validationData.append(
                            TextFormatter.centerText(
                                LanguageStrings.getString(SpanishMessages.TICKETS_VALIDATION_METHOD_SIGNATURE_NOT_NECESSARY)
                            )
                        )
                    }
                    // Supported terminal with no signature → no "signature not necessary" line
                }

                InternalValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE -> {
                    // PIN verified + device-verified + optional signature — no "signature not necessary"
                    validationData.append(
                        TextFormatter.centerText(
                            LanguageStrings.getString(SpanishMessages.TICKETS_VALIDATION_METHOD_TRANSACTION_WITH_PIN)
                        )
                    )
                    validationData.append(
                        TextFormatter.centerText(
                            LanguageStrings.getString(SpanishMessages.TICKETS_VALIDATION_METHOD_DEVICE_VERIFIED)
                        )
                    )
                    if (!transactionResult.signatureBitmap.isNullOrEmpty()) {
                        // Optional signature present — print it
                        validationData.append(buildSignatureBlock())
                    }
                }

                // Both methods always print the signature block, whether or not a signature was
                // captured. Only WITH_PIN_REQUEST_SIGNATURE prints the PIN line before it.
                InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE,
                InternalValidationMethod.REQUEST_SIGNATURE -> {
                    if (transactionResult.validationMethod == InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE) {
                        validationData.append(
                            TextFormatter.centerText(
                                LanguageStrings.getString(SpanishMessages.TICKETS_VALIDATION_METHOD_TRANSACTION_WITH_PIN)
                            )
                        )
                    }
                    validationData.append(buildSignatureBlock())
                }

                InternalValidationMethod.NO_PIN_NO_SIGNATURE -> {
                    when (transactionResult.readingType) {
                        // Only these four reading types get the contactless label. Any other
                        // reading type adds no line here.
                        InternalReadingType.CONTACTLESS_MAGSTRIPE,
                        InternalReadingType.CONTACTLESS_CHIP,
                        InternalReadingType.NFC_MAGSTRIPE,
                        InternalReadingType.NFC_CHIP -> {
                            validationData.append(
                                TextFormatter.centerText(
                                    LanguageStrings.getString(SpanishMessages.TICKETS_CONTACTLESS_TRANSACTION)
                                )
                            )
                        }
                        else -> {}
                    }

                    if (!transactionResult.signatureBitmap.isNullOrEmpty()) {
                        // Signature present — print signature block
                        validationData.append(buildSignatureBlock())
                    } else if (!CvmEvaluator.isSupportedTerminal(transactionResult.terminalType)) {
                        // No signature and terminal is not supported
                        validationData.append(
                            TextFormatter.centerText(
                                LanguageStrings.getString(SpanishMessages.TICKETS_VALIDATION_METHOD_SIGNATURE_NOT_NECESSARY)
                            )
                        )
                    }
                    // Supported terminal with no signature → no "signature not necessary" line
                }

                else -> {}
            }

            // This is added even when the validation method matched no branch above, so an allowed
            // ticket always carries this blank line.
            validationData.append(TextFormatter.newLine())
        }

        ticketData.append(validationData.toString())

        // This depends only on the signature, not on isAllowedFor, so additional info can appear
        // on a ticket that has no validation block.
        if (!transactionResult.signatureBitmap.isNullOrEmpty()) {
            ticketData.append(buildAdditionalInfo())       // 7. Additional info
            ticketData.append(TextFormatter.newLine())
        }

        ticketData.append(buildCopyLabel(ticketType))      // 8. Copy label

        // The separating blank line is added only with a donation, so without one the ticket ends
        // right after the copy label.
        if (transactionResult.donationResult != null) {
            ticketData.append(TextFormatter.newLine())
            ticketData.append(buildDonation())             // 9. Donation
        }

        return ticketData.toString()
    }

    override fun buildRejected(): String {
        val ticketData = StringBuilder()

        // Numbering follows the accepted ticket, so step 4 is absent and step 6 is the
        // denied-operation text.
        ticketData.append(buildHeader())                   // 1. Header
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildPaymentInfo(true))          // 2. Payment info
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildTransactionType())          // 3. Transaction type
        ticketData.append(TextFormatter.newLine())         // NO buildAuthorization() on rejected
        ticketData.append(buildDcc())                      // 5. DCC
        ticketData.append(TextFormatter.newLine())
        ticketData.append(buildDeniedOperation())          // 6. Denied operation

        return ticketData.toString()
    }
}
