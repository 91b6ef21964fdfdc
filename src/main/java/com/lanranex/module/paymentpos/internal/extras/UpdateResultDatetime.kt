package com.lanranex.module.paymentpos.internal.extras

import kotlinx.datetime.LocalDateTime

/**
 * Datetime received with an update result.
 * ¡¡Datetime received with an Update Result!!
 */
data class UpdateResultDatetime(
		val dateTime: LocalDateTime
) : UpdateResult()
