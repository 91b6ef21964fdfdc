/*
 * Maps the internal LogLevel to the public LogLevel by constant name; a missing name makes valueOf
 * throw IllegalArgumentException.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.LogLevel
import com.lanranex.module.paymentpos.internal.settings.LogLevel as InternalLogLevel

object LogLevelMapper {

	fun toPublicLogLevel(internalLogLevel: InternalLogLevel): LogLevel =
			LogLevel.valueOf(internalLogLevel.name)
}
