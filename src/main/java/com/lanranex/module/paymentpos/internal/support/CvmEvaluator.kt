/*
 * Picks a cardholder verification outcome from the transaction type, the card reading type, the
 * cvmr hex string and an online PIN flag. evaluateSignature holds all the branching.
 * requiresSignature reduces its answer to a yes or no, and describeResult turns a stored result
 * into a short code. The other helpers are stateless lookups: a contactless card-prefix test, a
 * mapping to DelcoOperation and a fixed list of accepted terminal types.
 */
package com.lanranex.module.paymentpos.internal.support

import com.lanranex.module.paymentpos.internal.batch.InternalTransactionResult
import com.lanranex.module.paymentpos.internal.delco.DelcoOperation
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.InternalValidationMethod
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

internal object CvmEvaluator {
    fun evaluateSignature(transactionType: InternalTransactionType, readingType: InternalReadingType, cvmr: String, pinOnline: Boolean): InternalValidationMethod {
        // Only the sale, refund and four preauthorization types are evaluated. Any other type,
        // such as REVERSAL, falls to the last branch and needs neither PIN nor signature.
        return when (transactionType) {
            InternalTransactionType.SALE,
            InternalTransactionType.REFUND,
            InternalTransactionType.PREAUTHORIZATION,
            InternalTransactionType.PREAUTHORIZATION_CONFIRMATION,
            InternalTransactionType.PREAUTHORIZATION_CANCELLATION,
            InternalTransactionType.PREAUTHORIZATION_SUBSTITUTION -> {
                when (readingType) {
                    // Magstripe depends only on the online PIN flag, and cvmr is not looked at.
                    InternalReadingType.MAGSTRIPE ->
                        if (!pinOnline) InternalValidationMethod.REQUEST_SIGNATURE
                        else InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY

                    InternalReadingType.MANUAL ->
                        InternalValidationMethod.REQUEST_SIGNATURE

                    InternalReadingType.CHIP,
                    InternalReadingType.NFC_CHIP,
                    InternalReadingType.CONTACTLESS_CHIP -> {
                        // Fewer than six characters, including an empty string, means a signature
                        // is requested.
                        if (cvmr.length < 6) InternalValidationMethod.REQUEST_SIGNATURE
                        else {
                            // Only the first byte counts, with its top two bits masked off.
                            // "42..." gives 0x42 and 0x3f = 0x02, so PIN without signature, and
                            // "7F..." and "3F..." both reach 0x3F.
                            when (ConversionUtils.hexToBytes(cvmr.substring(0, 2))[0].toInt() and 0x3f) {
                                0x01 -> InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                                0x02 -> InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                                0x03 -> InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE
                                0x04 -> InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                                0x05 -> InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE
                                0x1E -> InternalValidationMethod.REQUEST_SIGNATURE
                                0x1F -> InternalValidationMethod.NO_PIN_NO_SIGNATURE
                                0x3F -> InternalValidationMethod.NO_PIN_NO_SIGNATURE
                                0x30 -> {
                                    // Here the whole prefix is compared as text. So "70FF02" masks
                                    // to 0x30 above but matches neither prefix, and a signature is
                                    // requested.
                                    if (cvmr.startsWith("30FF02")) {
                                        // Among chip reads, only contactless and NFC count the PIN
                                        // as verified by the device. A contact chip read gets PIN
                                        // with no signature needed.
                                        if (readingType == InternalReadingType.CONTACTLESS_CHIP || readingType == InternalReadingType.NFC_CHIP)
                                            InternalValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE
                                        else
                                            InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                                    } else if (cvmr.startsWith("30FF01")) {
                                        InternalValidationMethod.REQUEST_SIGNATURE
                                    } else {
                                        InternalValidationMethod.REQUEST_SIGNATURE
                                    }
                                }

                                else -> InternalValidationMethod.REQUEST_SIGNATURE
                            }
                        }
                    }

                    InternalReadingType.NFC_MAGSTRIPE,
                    InternalReadingType.CONTACTLESS_MAGSTRIPE ->
                        if (cvmr.length < 6) InternalValidationMethod.REQUEST_SIGNATURE
                        else {
                            // Unlike the chip branch, prefixes are compared as plain text without
                            // masking, so "42..." falls through to REQUEST_SIGNATURE. No prefix
                            // starts another, so their order does not change the result.
                            if (cvmr.startsWith("1F")) {
                                InternalValidationMethod.NO_PIN_NO_SIGNATURE
                            } else if (cvmr.startsWith("30FF02")) {
                                // Of the two contactless magstripe types, only NFC_MAGSTRIPE maps
                                // to a PIN verified by the device.
                                if (readingType == InternalReadingType.NFC_MAGSTRIPE) InternalValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE
                                else InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                            } else if (cvmr.startsWith("30FF01")) {
                                InternalValidationMethod.REQUEST_SIGNATURE
                            } else if (cvmr.startsWith("02")) {
                                InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
                            } else if (cvmr.startsWith("1EFF00")) {
                                InternalValidationMethod.REQUEST_SIGNATURE
                            } else {
                                InternalValidationMethod.REQUEST_SIGNATURE
                            }
                        }

                    // NONE and any reading type not listed fall back to a signature request.
                    InternalReadingType.NONE ->
                        InternalValidationMethod.REQUEST_SIGNATURE

                    else -> InternalValidationMethod.REQUEST_SIGNATURE
                }
            }

            else -> InternalValidationMethod.NO_PIN_NO_SIGNATURE
        }
    }

    fun requiresSignature(transactionType: InternalTransactionType, readingType: InternalReadingType, cvmr: String, pinOnline: Boolean): Boolean {
        // This when has no else, so it has to list every InternalValidationMethod value. Adding a
        // value stops compilation here until it is mapped.
        return when (evaluateSignature(transactionType, readingType, cvmr, pinOnline)) {
            InternalValidationMethod.REQUEST_SIGNATURE -> true
            InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE -> true
            InternalValidationMethod.NO_PIN_NO_SIGNATURE -> false
            InternalValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE -> false
            InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY -> false
        }
    }

    /**
     * Joins three parts: D for refunds and O for every other type, then B, M or C for the reading
     * type, then P, PF or F for the validation method, with * for anything unmapped. For example,
     * a refund read by chip with WITH_PIN_REQUEST_SIGNATURE gives "DCPF". The result is three or
     * four characters long.
     */
    fun describeResult(transactionResult: InternalTransactionResult): String {
        val reverseOrSale = if (transactionResult.type == InternalTransactionType.REFUND) "D" else "O"
        val readingTypeCode = when (transactionResult.readingType) {
            InternalReadingType.MAGSTRIPE -> "B"
            InternalReadingType.MANUAL -> "M"
            InternalReadingType.CHIP -> "C"
            InternalReadingType.NFC_MAGSTRIPE -> "B"
            InternalReadingType.NFC_CHIP -> "C"
            InternalReadingType.CONTACTLESS_CHIP -> "C"
            InternalReadingType.CONTACTLESS_MAGSTRIPE -> "B"
            else -> "*"
        }
        // NO_PIN_NO_SIGNATURE and WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE both give *.
        val requestSignature = when (transactionResult.validationMethod) {
            InternalValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY -> "P"
            InternalValidationMethod.WITH_PIN_REQUEST_SIGNATURE -> "PF"
            InternalValidationMethod.REQUEST_SIGNATURE -> "F"
            else -> "*"
        }
        return "$reverseOrSale$readingTypeCode$requestSignature"
    }

    /**
     * True only for one of the four contactless or NFC reading types together with a PAN whose
     * first character is 4. Contact chip, magstripe and manual reads always give false.
     */
    fun isVisaContactless(readingType: InternalReadingType, pan: String): Boolean {
        return (readingType == InternalReadingType.CONTACTLESS_CHIP
                || readingType == InternalReadingType.CONTACTLESS_MAGSTRIPE
                || readingType == InternalReadingType.NFC_MAGSTRIPE
                || readingType == InternalReadingType.NFC_CHIP)
                && pan.startsWith("4")
    }

    /**
     * Maps seven types one to one, and any other type throws a plain Exception. Callers must check
     * the type or catch the exception before converting.
     */
    fun toDelcoOperation(transactionType: InternalTransactionType): DelcoOperation {
        return when (transactionType) {
            InternalTransactionType.SALE -> DelcoOperation.SALE
            InternalTransactionType.REFUND -> DelcoOperation.REFUND
            InternalTransactionType.PREAUTHORIZATION -> DelcoOperation.PREAUTHORIZATION
            InternalTransactionType.PREAUTHORIZATION_CONFIRMATION -> DelcoOperation.PREAUTHORIZATION_CONFIRMATION
            InternalTransactionType.PREAUTHORIZATION_CANCELLATION -> DelcoOperation.PREAUTHORIZATION_CANCELLATION
            InternalTransactionType.PREAUTHORIZATION_SUBSTITUTION -> DelcoOperation.PREAUTHORIZATION_SUBSTITUTION
            InternalTransactionType.REVERSAL -> DelcoOperation.REVERSAL
            else -> throw Exception("Not equivalent Delco operation type")
        }
    }

    fun isSupportedTerminal(terminalType: String): Boolean {
        val supportedTerminals = arrayOf(
            "14", "15", "16",
            "24", "25", "26",
            "34", "35", "36",
        )
        // Matches the exact string, so "14" passes but "014" and "17" do not.
        return supportedTerminals.contains(terminalType)
    }
}
