package com.lanranex.module.paymentpos.internal.f

import kotlinx.serialization.Serializable

/**
 * Answer to a device registration: `{"data": {"accessToken": "<jwt>"}}`.
 * @property data the registration result, absent when the server gives none.
 */
@Serializable
class TokenDeviceAuthorizeResponse(
	private val data: TokenDeviceAuthorizeBody? = null,
) {
	/**
	 * The registration result, or null when the answer carries none.
	 */
	val parsedBody get() = data
}

/**
 * Registration result.
 * @property accessToken the JWT to send as Bearer token in later calls.
 */
@Serializable
class TokenDeviceAuthorizeBody(
	val accessToken: String,
)
