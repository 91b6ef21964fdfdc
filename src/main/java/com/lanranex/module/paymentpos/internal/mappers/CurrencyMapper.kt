package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.Currency
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency

object CurrencyMapper {

	fun toPublicCurrency(internalCurrency: InternalCurrency): Currency =
			Currency(
					internalCurrency.code,
					internalCurrency.name,
					internalCurrency.symbol,
					internalCurrency.decimals,
					internalCurrency.numericCode
			)

	fun toInternalCurrency(publicCurrency: Currency): InternalCurrency =
			InternalCurrency.fromCode(publicCurrency.code)
}
