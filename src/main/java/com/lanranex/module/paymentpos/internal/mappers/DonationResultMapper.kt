package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.DonationResult
import com.lanranex.module.paymentpos.internal.batch.InternalDonationResult

object DonationResultMapper {

	fun toPublicDonationResult(donationResult: InternalDonationResult): DonationResult {
		val publicDonationResult = DonationResult()

		publicDonationResult.result = TransactionResultTypeMapper.toPublic(donationResult.resultType)
		publicDonationResult.merchantCode = donationResult.name
		publicDonationResult.commerceName = donationResult.code
		publicDonationResult.commerceNumber = donationResult.description
		publicDonationResult.datetime = donationResult.dateTime
		publicDonationResult.amount = donationResult.amount
		publicDonationResult.currency = donationResult.currency?.let {
			CurrencyMapper.toPublicCurrency(it)
		}
		publicDonationResult.bankName = donationResult.reference
		publicDonationResult.authorizationCode = donationResult.receipt
		publicDonationResult.operationNumber = donationResult.signature
		publicDonationResult.deniedCode = donationResult.note
		publicDonationResult.deniedDescription = donationResult.message

		return publicDonationResult
	}

	fun toInternalDonationResult(donationResult: DonationResult): InternalDonationResult {
		val internalDonationResult = InternalDonationResult()

		internalDonationResult.resultType = TransactionResultTypeMapper.toInternal(donationResult.result)
		internalDonationResult.name = donationResult.merchantCode
		internalDonationResult.code = donationResult.commerceName
		internalDonationResult.description = donationResult.commerceNumber
		internalDonationResult.dateTime = donationResult.datetime
		internalDonationResult.amount = donationResult.amount
		internalDonationResult.currency = donationResult.currency?.let {
			CurrencyMapper.toInternalCurrency(it)
		}
		internalDonationResult.reference = donationResult.bankName
		internalDonationResult.receipt = donationResult.authorizationCode
		internalDonationResult.signature = donationResult.operationNumber
		internalDonationResult.note = donationResult.deniedCode
		internalDonationResult.message = donationResult.deniedDescription

		return internalDonationResult
	}
}
