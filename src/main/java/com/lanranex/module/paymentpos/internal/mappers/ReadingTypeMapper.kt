/*
 * Converts reading types by constant name in both directions. Outward it uses the enum valueOf,
 * which throws IllegalArgumentException on a missing name; inward it uses
 * InternalReadingType.fromName.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.ReadingType
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType

object ReadingTypeMapper {

	fun toPublicReadingType(internalReadingType: InternalReadingType): ReadingType =
			ReadingType.valueOf(internalReadingType.name)

	fun toInternalReadingType(publicReadingType: ReadingType): InternalReadingType =
			InternalReadingType.fromName(publicReadingType.name)
}
