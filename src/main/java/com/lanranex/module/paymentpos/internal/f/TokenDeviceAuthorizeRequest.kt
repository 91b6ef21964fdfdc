/*
 * Builds a serializable device authorization request whose signature is derived from its own
 * fields by authorize(); until authorize() runs, signature stays empty.
 */
package com.lanranex.module.paymentpos.internal.f

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.lanranex.module.paymentpos.internal.support.CryptoUtil
import kotlinx.serialization.Serializable

@Serializable
data class TokenDeviceAuthorizeRequest(
	private val deviceSerialNumber  : String,
	private val commerceNumber      : String,
	private val softwareName        : String,
	private val softwareVersion     : String,
	private val deviceManufacturer  : String,
	private val deviceModel         : String,
	private val deviceSoftware      : String,
	private val deviceVersion       : String,
	private val timestamp           : String,
) {

	/**
	 * HMAC-SHA256 of all the fields above in order, keyed with deviceSerialNumber, as uppercase
	 * hex. Set by [authorize].
	 */
	private var signature: String = ""

	fun authorize() : TokenDeviceAuthorizeRequest {

		// Fields are joined in declaration order with no separator, so reordering them changes the
		// signature.
		val segment1 = """${deviceSerialNumber}${commerceNumber}$softwareName$softwareVersion$deviceManufacturer$deviceModel$deviceSoftware$deviceVersion$timestamp"""
		val segment1Bytes = segment1.encodeToByteArray()

		val segment2 = """${deviceSerialNumber}"""
		val segment2Bytes = segment2.encodeToByteArray()
		signature = ConversionUtils.toHexString(CryptoUtil.hmacSha256(segment1Bytes, segment2Bytes))
		// Returns the same instance, so construction and signing can chain in one expression.
		return this
	}
}
