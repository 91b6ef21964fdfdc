/*
 * Copies donation results field by field between InternalDonationResult and the public
 * DonationResult, in both directions. The result type goes through TransactionResultTypeMapper and
 * the currency through CurrencyMapper, and every other field is assigned as is. The inward
 * currency is rebuilt from its numeric code alone, so a round trip keeps the currency code but
 * takes its symbol, decimals and description from the internal lookup.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.DonationResult
import com.lanranex.module.paymentpos.internal.batch.InternalDonationResult

object DonationResultMapper {

	/**
	 * A new public object is built on each call, and the internal result is only read.
	 */
	fun toPublicDonationResult(donationResult: InternalDonationResult): DonationResult {
		val publicDonationResult = DonationResult()

		publicDonationResult.result = TransactionResultTypeMapper.toPublic(donationResult.resultType)
		publicDonationResult.merchantCode = donationResult.merchantCode
		publicDonationResult.commerceName = donationResult.commerceName
		publicDonationResult.commerceNumber = donationResult.commerceNumber
		publicDonationResult.datetime = donationResult.dateTime
		publicDonationResult.amount = donationResult.amount
		// A null currency stays null; otherwise it becomes a public Currency with all internal
		// currency fields copied.
		publicDonationResult.currency = donationResult.currency?.let {
			CurrencyMapper.toPublicCurrency(it)
		}
		publicDonationResult.bankName = donationResult.bankName
		publicDonationResult.authorizationCode = donationResult.authorizationCode
		publicDonationResult.operationNumber = donationResult.operationNumber
		publicDonationResult.deniedCode = donationResult.deniedCode
		publicDonationResult.deniedDescription = donationResult.deniedDescription

		return publicDonationResult
	}

	/**
	 * Mirrors toPublicDonationResult field for field, so a field added to one direction must be
	 * added to the other.
	 */
	fun toInternalDonationResult(donationResult: DonationResult): InternalDonationResult {
		val internalDonationResult = InternalDonationResult()

		internalDonationResult.resultType = TransactionResultTypeMapper.toInternal(donationResult.result)
		internalDonationResult.merchantCode = donationResult.merchantCode
		internalDonationResult.commerceName = donationResult.commerceName
		internalDonationResult.commerceNumber = donationResult.commerceNumber
		internalDonationResult.dateTime = donationResult.datetime
		internalDonationResult.amount = donationResult.amount
		// A null currency stays null; otherwise only its code is used to look up the internal
		// currency.
		internalDonationResult.currency = donationResult.currency?.let {
			CurrencyMapper.toInternalCurrency(it)
		}
		internalDonationResult.bankName = donationResult.bankName
		internalDonationResult.authorizationCode = donationResult.authorizationCode
		internalDonationResult.operationNumber = donationResult.operationNumber
		internalDonationResult.deniedCode = donationResult.deniedCode
		internalDonationResult.deniedDescription = donationResult.deniedDescription

		return internalDonationResult
	}
}
