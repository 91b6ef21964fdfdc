/*
 * Sends a device authorization request as a POST to the token endpoint and returns the parsed
 * access-token response.
 */
package com.lanranex.module.paymentpos.internal.remote

import com.lanranex.module.paymentpos.internal.api.ApiClient
import com.lanranex.module.paymentpos.internal.f.TokenDeviceAuthorizeRequest
import com.lanranex.module.paymentpos.internal.f.TokenDeviceAuthorizeResponse
import io.ktor.client.request.post

object DeviceAuthorizer {
    /**
     * Get access token for the device
     */
    suspend fun authorize(request: TokenDeviceAuthorizeRequest) =
        ApiClient.createClient("token/devices/authorize").post<TokenDeviceAuthorizeResponse> {
            // The request object goes out as the POST body, so its wire format depends on how
            // ApiClient's client serializes bodies.
            body = request
        }
}
