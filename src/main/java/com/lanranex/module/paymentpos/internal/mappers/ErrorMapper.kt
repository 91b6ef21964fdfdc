/*
 * Wraps an internal ErrorCode's code and message into a public Error.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.Error
import com.lanranex.module.paymentpos.internal.settings.ErrorCode

object ErrorMapper {

	fun toPublicError(internalError: ErrorCode): Error =
			Error(internalError.code, internalError.message)
}
