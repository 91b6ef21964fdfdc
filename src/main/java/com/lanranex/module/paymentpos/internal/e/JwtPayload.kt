/*
 * Holds the claims decoded from a JWT payload: standard claim names map to properties through
 * @SerialName, absent claims stay null, and only exp and iat are readable from outside.
 */
package com.lanranex.module.paymentpos.internal.e

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JwtPayload (
      @SerialName("iss") private val issuer       : String? = null,
      @SerialName("sub") private val subject      : String? = null,
      @SerialName("exp") val expiresAt    : Long?   = null,
      @SerialName("nbf") private val notBefore    : Long?   = null,
      @SerialName("iat") val issuedAt     : Long?   = null,
      @SerialName("jti") private val tokenId      : String? = null,
      @SerialName("aud") private val audience     : List<String>? = null,
      private val tree: Map<String, @Contextual Any> ? = null,
) {
      /**
       * Includes the private claims, so logging this shows every decoded value.
       */
      override fun toString() =
            "JWTPayload(iss=$issuer, sub=$subject, exp=$expiresAt, nbf=$notBefore, iat=$issuedAt, jti=$tokenId, aud=$audience, tree=$tree)"
}
