package com.lanranex.module.paymentpos.internal.e

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.lanranex.module.paymentpos.internal.support.DateTimes
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Authorization token in JWT form (header.payload.signature).
 *
 * The header is parsed to check its format and the payload is kept for the validity checks.
 */
class JwtToken(private val token: String) {

    private val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    private lateinit var payload: JwtPayload

    init {

        token.split(".").let { tokenParts ->
            if (tokenParts.size == 3) {
                // The header is only decoded; its content is not used.
                Json.decodeFromString<HashMap<String, String>>(decodeSegment(tokenParts[0]))
                this.payload = json.decodeFromString(decodeSegment(tokenParts[1]))
                // The signature part is read but not verified.
                tokenParts[2]
            } else
                throw RuntimeException("The token was expected to have 3 parts, but got ${tokenParts.size}.")
        }
    }

    /**
     * JWT segments are Base64url; '-' and '_' are mapped to the standard alphabet's '+' and '/'
     * before decoding.
     */
    private fun decodeSegment(segment: String) =
        ConversionUtils.convertEncoding(segment.replace('-', '+').replace('_', '/'))

    /**
     * Function used to determine if a token is no longer valid, according to its emission date, or
     * if the token has expired.
     */
    fun isOutsideValidWindow(clockSkew: Long): Boolean {
        val now = DateTimes.currentEpochSeconds()
        // A fixed skew of 10 seconds is applied; the given value is not used.
        val nowWithSkewPositive = now + 10L
        val nowWithSkewNegative = now - 10L

        var validExp = true
        payload.expiresAt?.let {
            // Checks if the expiration is after the current moment, if not it is invalid.
            validExp = it >= nowWithSkewNegative
        }

        var validIat = true
        payload.issuedAt?.let {
            // Checks if the emission date is before the current moment, if not it is invalid.
            validIat = it <= nowWithSkewPositive
        }

        return !(validExp && validIat)
    }

    override fun toString() = token
}
