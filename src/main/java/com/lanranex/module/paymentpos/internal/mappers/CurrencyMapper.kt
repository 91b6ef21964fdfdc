/*
 * Converts currencies in both directions. Outward, each internal field is copied into a new public
 * Currency. Inward, only the numeric code is used, and the rest comes from the
 * InternalCurrency.fromCode lookup.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.Currency
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency

object CurrencyMapper {

	fun toPublicCurrency(internalCurrency: InternalCurrency): Currency =
			Currency(
					alpha = internalCurrency.alpha,
					code = internalCurrency.numericCode,
					symbol = internalCurrency.symbol,
					fractionDigits = internalCurrency.decimals,
					description = internalCurrency.description
			)

	fun toInternalCurrency(publicCurrency: Currency): InternalCurrency =
			InternalCurrency.fromCode(publicCurrency.code)
}
