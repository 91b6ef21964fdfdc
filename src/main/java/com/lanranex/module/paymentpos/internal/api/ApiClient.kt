/*
 * Builds Ktor HTTP clients for the payment web API and fetches transaction history through them.
 * createClient checks that ParameterStore has an environment, resolves an Authorization value when
 * a Connection is given, and sets the base URL, JSON serialization and headers for every request.
 * The Authorization value comes from the token in ParameterStore. When that token is empty or out
 * of its window, the device is registered through DeviceAuthorizer, the new token is stored and
 * committed, and the stored token is read once more. fetchHistory calls TransactionsService and
 * turns every failure into a logged null.
 */
package com.lanranex.module.paymentpos.internal.api

import com.lanranex.module.paymentpos.internal.f.TokenDeviceAuthorizeRequest
import com.lanranex.module.paymentpos.internal.batch.Batch
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.dispatch.AppInfo
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.e.ExpiredTokenException
import com.lanranex.module.paymentpos.internal.e.JwtToken
import com.lanranex.module.paymentpos.internal.remote.DeviceAuthorizer
import com.lanranex.module.paymentpos.internal.remote.TransactionsService
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.support.DateTimes
import com.lanranex.module.paymentpos.internal.transactions.TransactionsListRequest

import io.ktor.client.HttpClient
import io.ktor.client.features.ClientRequestException
import io.ktor.client.features.defaultRequest
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json

internal object ApiClient {

    /**
     * The header value is resolved before HttpClient is built because resolving it needs a suspend
     * call, and the defaultRequest block is not a suspend lambda. With a null connection the value
     * is empty, and no Authorization header is added.
     */
    suspend fun createClient(path: String, connection: Connection? = null): HttpClient {
        if (!ParameterStore.hasEnvironment()) {
            throw Exception("Uninitialized configuration")
        }

        val authenticationValue = connection?.let { authorizationHeader(it) } ?: ""

        return HttpClient {
            install(JsonFeature) {
                // encodeDefaults sends properties that still hold their default values, and
                // ignoreUnknownKeys lets responses with extra fields parse instead of failing.
                serializer = KotlinxSerializer(Json {
                    encodeDefaults = true
                    ignoreUnknownKeys = true
                })
            }

            defaultRequest {
                // The path is appended as plain text, so a base of X and a path of /list give
                // X/list. The stored base and the path must agree on the slash between them.
                url(ParameterStore.getParameter(SettingKey.API_URL) + path)

                headers {
                    append(HttpHeaders.Accept, "application/vnd.api.v1+json")
                    if (authenticationValue.isNotEmpty()) {
                        append(HttpHeaders.Authorization, authenticationValue)
                    }
                }

                contentType(ContentType.Application.Json)
            }
        }
    }

    /**
     * registerWhenExpired is true on the first call and false on the retry, which limits the
     * recursion to one registration.
     */
    private suspend fun authorizationHeader(connection: Connection, registerWhenExpired: Boolean = true): String {
        try {
            if (!ParameterStore.hasEnvironment()) {
                throw Exception("Uninitialized configuration")
            }

            val jwt = ParameterStore.getParameter(SettingKey.API_TOKEN)

            if (jwt.isNotEmpty()) {
                val token = JwtToken(jwt)

                // Any non-empty token that JwtToken reports inside its window for the argument 10L
                // is reused without contacting the server.
                if (!token.isOutsideValidWindow(10L)) {
                    return "Bearer $jwt"
                }
            }
            // An empty or out-of-window token is thrown as ExpiredTokenException, so both cases go
            // through device registration below, once: a token still not valid after it fails.
            if (!registerWhenExpired) throw Exception("No valid token after registering the device")
            throw ExpiredTokenException()
        } catch (expiredTokenException: ExpiredTokenException) {
            // Missing or expired token: register the device again, then retry
            registerDevice(connection)
            // The second call re-reads the stored token, without registering again.
            return authorizationHeader(connection, false)
        } catch (exception: Exception) {
            // Errors thrown inside the ExpiredTokenException handler, from registerDevice or from
            // the retry, leave that handler directly and are not logged by this handler. A failure
            // of the retry is logged once, inside the nested call.
            Logger.log(LogLevel.Error, "API Exception: Unable to authorize device at web api")
            throw exception
        }
    }

    private suspend fun registerDevice(connection: Connection) {
        val serialNumber = connection.serialNumber

        // Registration needs an enabled connection with a non-empty serial number. The optional fields
        // below are force-unwrapped and throw when null.
        if (!connection.enabled || serialNumber.isNullOrEmpty()) {
            throw Exception("Uninitialized device")
        }

        if (!ParameterStore.hasEnvironment()) {
            throw Exception("Uninitialized configuration")
        }

        // The merchant number is read from the same store as the token and is sent along with the
        // device fields.
        val merchantNumber = ParameterStore.getParameter(SettingKey.COMMERCE_NUMBER)
        // The timestamp is the current epoch seconds, so each registration sends a different
        // value.
        val authorization = TokenDeviceAuthorizeRequest(
            serialNumber,
            merchantNumber,
            softwareName = AppInfo.appName,
            softwareVersion = AppInfo.version,
            deviceManufacturer = connection.manufacturerCode!!,
            deviceModel = connection.modelCode!!,
            deviceSoftware = connection.softwareName!!,
            deviceVersion = connection.softwareVersion!!,
            timestamp = DateTimes.currentEpochSeconds().toString()
        ).authorize()

        val response = DeviceAuthorizer.authorize(authorization)

        val body = response.parsedBody
        // With a null body nothing is stored or committed. The retry in authorizationHeader then
        // reads the previous token and throws if that token is still out of its window.
        if (body != null) {
            ParameterStore.setParameter(SettingKey.API_TOKEN, body.accessToken)
            ParameterStore.commit()
        }
    }

    /**
     * Returns null instead of throwing on any failure, so callers must treat null as an error.
     * maxDate is passed to TransactionsListRequest as it is, null included.
     */
    suspend fun fetchHistory(connection: Connection, maxDate: LocalDateTime?, sameDeviceOnly: Boolean): Batch? {
        try {
            // A null filter is passed when results are not limited to this device's serial number.
            val filterBy = if (sameDeviceOnly) connection.serialNumber else null

            val request = TransactionsListRequest(maxDate, filterBy)
            val batchComposed = TransactionsService.listTransactions(connection, request)

            val body = batchComposed.parsedBody
            if (body != null) {
                // The parsed items are copied into a new ArrayList for Batch.
                return Batch(body.toCollection(ArrayList()))
            }
            throw Exception("Wrong response received on web api")
        } catch (responseException: ClientRequestException) {
            // Ktor raises ClientRequestException for 4xx responses, and these are logged with
            // their own prefix. Any other exception, including the wrong-response one above, goes
            // to the next handler.
            Logger.log(LogLevel.Error, "API Client Exception: ${responseException.message}")
            return null
        } catch (responseException: Exception) {
            // Some exceptions carry a null message, so toString is logged instead to keep at least
            // the exception class.
            Logger.log(LogLevel.Error, "API Exception: ${responseException.message ?: responseException.toString()}")
            return null
        }
    }
}
