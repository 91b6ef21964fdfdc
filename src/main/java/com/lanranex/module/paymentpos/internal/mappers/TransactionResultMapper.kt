/*
 * Converts a transaction result between the internal InternalTransactionResult and the public
 * TransactionResult, in both directions, by copying fields one at a time. Most fields are assigned
 * as they are. Enum-like fields are handed to TransactionResultTypeMapper, TransactionTypeMapper,
 * ReadingTypeMapper and ValidationMethodMapper, which match constants by name. The nullable
 * currencies and the nested donation result are converted only when present. The two methods
 * mirror each other, so a field added to both classes must be copied in both, or it is lost when a
 * result goes out and back.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.TransactionResult
import com.lanranex.module.paymentpos.internal.batch.InternalTransactionResult

/**
 * These utilities provide `to` methods for converting default public classes to internal classes and vice versa.
 */
object TransactionResultMapper {
    /**
     * This method converts a Default internal class to a public class.
     * @param transactionResult internal class that will be transformed from.
     * @return See [TransactionResult].
     */
    @JvmStatic
    fun toPublicResult(transactionResult: InternalTransactionResult): TransactionResult {
        // Any field not assigned below keeps the default that TransactionResult() gives it, so a
        // missed assignment passes silently instead of failing.
        val publicResult = TransactionResult()
        // TransactionResultTypeMapper.toPublic calls TransactionResultType.valueOf with the
        // Decision's name. For example, Decision.DENIED becomes the public constant named DENIED,
        // and valueOf throws IllegalArgumentException if the public enum has no constant with that
        // exact name.
        publicResult.result = TransactionResultTypeMapper.toPublic(transactionResult.result)
        publicResult.type = TransactionTypeMapper.toPublic(transactionResult.type)
        publicResult.readingType = ReadingTypeMapper.toPublicReadingType(transactionResult.readingType)
        // The public class names these flags with an is- prefix, while the internal class uses
        // plain names. The same applies to PINOnlineRequested and
        // GeneratedByAPI.
        publicResult.isVISAContactless = transactionResult.visaContactless
        publicResult.merchantCode = transactionResult.merchantCode
        publicResult.commerceName = transactionResult.commerceName
        publicResult.commerceAddress = transactionResult.commerceAddress
        publicResult.commerceTown = transactionResult.commerceTown
        publicResult.commerceProvince = transactionResult.commerceProvince
        publicResult.commerceNumber = transactionResult.commerceNumber
        publicResult.serialNumber = transactionResult.serialNumber
        publicResult.datetime = transactionResult.datetime
        publicResult.cardCardholderName = transactionResult.cardCardholderName
        publicResult.cardPAN = transactionResult.cardPAN
        publicResult.cardSequenceNumber = transactionResult.cardSequenceNumber
        publicResult.cardAID = transactionResult.cardAID
        publicResult.cardAIDLabel = transactionResult.cardAIDLabel
        publicResult.transactionNumber = transactionResult.transactionNumber
        publicResult.terminalType = transactionResult.terminalType
        publicResult.isPINOnlineRequested = transactionResult.pinOnlineRequested
        publicResult.amount = transactionResult.amount
        // The let runs only for a non-null currency, so a result with no currency gets null
        // instead of a call to CurrencyMapper with null.
        publicResult.currency = transactionResult.currency?.let { currency -> CurrencyMapper.toPublicCurrency(currency) }
        publicResult.bankName = transactionResult.bankName
        publicResult.arcCode = transactionResult.arcCode
        publicResult.authorizationCode = transactionResult.authorizationCode
        publicResult.operationNumber = transactionResult.operationNumber
        // ValidationMethodMapper.toPublic also matches by name through
        // TransactionValidationMethod.valueOf, so renaming a constant on one side only makes this
        // line throw.
        publicResult.validationMethod = ValidationMethodMapper.toPublic(transactionResult.validationMethod)
        publicResult.signatureBitmap = transactionResult.signatureBitmap
        publicResult.transactionMethod = transactionResult.transactionMethod
        publicResult.dccAmount = transactionResult.dccAmount
        // The DCC currency follows the same null rule as currency, so a transaction without DCC
        // keeps dccCurrency null.
        publicResult.dccCurrency = transactionResult.dccCurrency?.let { currency -> CurrencyMapper.toPublicCurrency(currency) }
        publicResult.dccMessage = transactionResult.dccMessage
        publicResult.reference = transactionResult.reference
        publicResult.deniedCode = transactionResult.deniedCode
        publicResult.deniedDescription = transactionResult.deniedDescription
        publicResult.isGeneratedByAPI = transactionResult.generatedByAPI
        publicResult.transactionHash = transactionResult.transactionHash
        // The nested donation result is converted by DonationResultMapper only when present. A
        // result with no donation keeps donationResult null.
        publicResult.donationResult = transactionResult.donationResult?.let { donation -> DonationResultMapper.toPublicDonationResult(donation) }
        return publicResult
    }

    /**
     * This method converts a default public class to an internal class.
     * @param transactionResult public class that will be transformed from.
     * @return See [InternalTransactionResult].
     */
    @JvmStatic
    fun toInternalResult(transactionResult: TransactionResult): InternalTransactionResult {
        // This is the reverse of toPublicResult, with the same field order and the same null
        // handling. A field copied in one method but not the other gets a default after a round
        // trip instead of its value.
        val internalResult = InternalTransactionResult()
        // The name lookup in this direction is left to Decision.fromName, not valueOf, so what
        // happens to an unknown name depends on that method.
        internalResult.result = TransactionResultTypeMapper.toInternal(transactionResult.result)
        internalResult.type = TransactionTypeMapper.toInternal(transactionResult.type)
        internalResult.readingType = ReadingTypeMapper.toInternalReadingType(transactionResult.readingType)
        // The is- prefixed public flags are read back into the plain-named internal ones. The same
        // holds for pinOnlineRequested and generatedByAPI below.
        internalResult.visaContactless = transactionResult.isVISAContactless
        internalResult.merchantCode = transactionResult.merchantCode
        internalResult.commerceName = transactionResult.commerceName
        internalResult.commerceAddress = transactionResult.commerceAddress
        internalResult.commerceTown = transactionResult.commerceTown
        internalResult.commerceProvince = transactionResult.commerceProvince
        internalResult.commerceNumber = transactionResult.commerceNumber
        internalResult.serialNumber = transactionResult.serialNumber
        internalResult.datetime = transactionResult.datetime
        internalResult.cardCardholderName = transactionResult.cardCardholderName
        internalResult.cardPAN = transactionResult.cardPAN
        internalResult.cardSequenceNumber = transactionResult.cardSequenceNumber
        internalResult.cardAID = transactionResult.cardAID
        internalResult.cardAIDLabel = transactionResult.cardAIDLabel
        internalResult.transactionNumber = transactionResult.transactionNumber
        internalResult.terminalType = transactionResult.terminalType
        internalResult.pinOnlineRequested = transactionResult.isPINOnlineRequested
        internalResult.amount = transactionResult.amount
        internalResult.currency = transactionResult.currency?.let { currency -> CurrencyMapper.toInternalCurrency(currency) }
        internalResult.bankName = transactionResult.bankName
        internalResult.arcCode = transactionResult.arcCode
        internalResult.authorizationCode = transactionResult.authorizationCode
        internalResult.operationNumber = transactionResult.operationNumber
        // InternalValidationMethod.fromName receives the public constant's name, so the two enums
        // must keep the same constant names.
        internalResult.validationMethod = ValidationMethodMapper.toInternal(transactionResult.validationMethod)
        internalResult.signatureBitmap = transactionResult.signatureBitmap
        internalResult.transactionMethod = transactionResult.transactionMethod
        internalResult.dccAmount = transactionResult.dccAmount
        // A null public DCC currency stays null here as well.
        internalResult.dccCurrency = transactionResult.dccCurrency?.let { currency -> CurrencyMapper.toInternalCurrency(currency) }
        internalResult.dccMessage = transactionResult.dccMessage
        internalResult.reference = transactionResult.reference
        internalResult.deniedCode = transactionResult.deniedCode
        internalResult.deniedDescription = transactionResult.deniedDescription
        internalResult.generatedByAPI = transactionResult.isGeneratedByAPI
        internalResult.transactionHash = transactionResult.transactionHash
        // The internal donation result is rebuilt by
        // DonationResultMapper.toInternalDonationResult, and null stays null.
        internalResult.donationResult = transactionResult.donationResult?.let { donation -> DonationResultMapper.toInternalDonationResult(donation) }
        return internalResult
    }
}
