package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.CardReadData
import com.lanranex.module.paymentpos.internal.mapping.TerminalSession

internal object CardReadDataMapper {

	fun toPublicCardReadData(cardReadData: TerminalSession): CardReadData {
		val publicCardReadData = CardReadData()

		publicCardReadData.readingType = ReadingTypeMapper.toPublicReadingType(cardReadData.state)
		publicCardReadData.expiredCard = cardReadData.busy
		publicCardReadData.cardBIN = cardReadData.code
		publicCardReadData.serviceCode = cardReadData.message
		publicCardReadData.track1 = cardReadData.reference
		publicCardReadData.track2 = cardReadData.token

		return publicCardReadData
	}
}
