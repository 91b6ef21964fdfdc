package com.lanranex.module.paymentpos.internal.extras

import com.lanranex.module.paymentpos.internal.connection.ConnectionState

/**
 * Error received with an Update Result.
 * ¡¡Error received with an Update Result!!
 */
data class UpdateResultError(
		val error: ConnectionState
) : UpdateResult()
