/*
 * Builds the public CardReadData from an internal TerminalSession by copying its card fields one
 * by one, with the reading type converted through ReadingTypeMapper by enum name.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.CardReadData
import com.lanranex.module.paymentpos.internal.mapping.TerminalSession

internal object CardReadDataMapper {

	fun toPublicCardReadData(cardReadData: TerminalSession): CardReadData {
		// A new object is created on each call, and the session is only read.
		val publicCardReadData = CardReadData()

		publicCardReadData.readingType = ReadingTypeMapper.toPublicReadingType(cardReadData.readingType)
		publicCardReadData.expiredCard = cardReadData.busy
		publicCardReadData.cardBIN = cardReadData.cardBin
		publicCardReadData.serviceCode = cardReadData.serviceCode
		publicCardReadData.track1 = cardReadData.track1
		publicCardReadData.track2 = cardReadData.token

		return publicCardReadData
	}
}
