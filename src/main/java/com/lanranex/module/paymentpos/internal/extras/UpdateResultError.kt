package com.lanranex.module.paymentpos.internal.extras

import com.lanranex.module.paymentpos.internal.connection.ConnectionState
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * Error received with an Update Result.
 * ¡¡Error received with an Update Result!!
 */
data class UpdateResultError(
		private val error: ConnectionState
) : ConversionUtils()
