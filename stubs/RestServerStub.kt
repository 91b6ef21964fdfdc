package stubs

import com.lanranex.module.paymentpos.TransactionResult
import com.lanranex.module.paymentpos.internal.support.CryptoUtil
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.datetime.toKotlinLocalDateTime
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * Stands in for the web API that internal/api/ApiClient calls at API_URL, on the JDK's
 * com.sun.net.httpserver at [url] (127.0.0.1, a free port).
 *
 * `POST token/devices/authorize`: the JSON of TokenDeviceAuthorizeRequest. Its `signature` must be
 * the uppercase hex HMAC-SHA256 of the nine other fields joined in order, keyed with
 * deviceSerialNumber (else 401). The device is registered under its serial number and answered
 * `{"data":{"accessToken":"<jwt>"}}`: an HS256 JWT signed with this server's own random key, with
 * sub = serial number, iat = now and exp = now + [tokenLifetime] seconds.
 *
 * `GET transactions/list[?max_date=yyyyMMddHHmmss][&serial_number=s]`: needs
 * `Authorization: Bearer <jwt>` with this server's signature, not expired, for a registered
 * device (else 401). Answers `{"data":[...]}`: the stored transactions (public TransactionResult
 * JSON) dated at or before max_date and, when given, of that serial number, newest first.
 *
 * The transactions live in a temp JSON file, written from the list the constructor is given and
 * read again at each list request. With [failWith] set, every request gets that HTTP status.
 */
class RestServerStub(transactions: List<TransactionResult>, var tokenLifetime: Long = 3600) : AutoCloseable {
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }
    private val listSerializer = ListSerializer(TransactionResult.serializer())
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val dataFile = File.createTempFile("rest-stub", ".json").apply { deleteOnExit() }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50)

    /** Registration requests by device serial number. */
    val devices = ConcurrentHashMap<String, JsonObject>()

    /** Number of accepted registrations. */
    val registrations = AtomicInteger()

    /** When set, the HTTP status every request is answered with. */
    @Volatile var failWith: Int? = null

    /** The base URL to give as API_URL. */
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        dataFile.writeText(json.encodeToString(listSerializer, transactions))
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val failure = failWith
        val path = exchange.requestURI.path
        when {
            failure != null -> answer(exchange, failure, """{"errors":[{"status":"$failure"}]}""")
            exchange.requestMethod == "POST" && path == "/token/devices/authorize" -> authorize(exchange)
            exchange.requestMethod == "GET" && path == "/transactions/list" -> list(exchange)
            else -> answer(exchange, 404, """{"errors":[{"status":"404"}]}""")
        }
    }

    private fun authorize(exchange: HttpExchange) {
        val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val fields = listOf("deviceSerialNumber", "commerceNumber", "softwareName", "softwareVersion",
            "deviceManufacturer", "deviceModel", "deviceSoftware", "deviceVersion", "timestamp")
            .map { request[it]?.jsonPrimitive?.content ?: "" }
        val serial = fields[0]
        val signature = ConversionUtils.toHexString(
            CryptoUtil.hmacSha256(fields.joinToString("").encodeToByteArray(), serial.encodeToByteArray())
        )
        if (serial.isEmpty() || request["signature"]?.jsonPrimitive?.content != signature) {
            return answer(exchange, 401, """{"errors":[{"status":"401"}]}""")
        }
        devices[serial] = request
        registrations.incrementAndGet()
        answer(exchange, 200, """{"data":{"accessToken":"${token(serial, tokenLifetime)}"}}""")
    }

    private fun list(exchange: HttpExchange) {
        val subject = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { subjectOf(it) }
        if (subject == null || !devices.containsKey(subject)) {
            return answer(exchange, 401, """{"errors":[{"status":"401"}]}""")
        }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val maxDate = query["max_date"]?.let {
            java.time.LocalDateTime.parse(it, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toKotlinLocalDateTime()
        }
        val items = json.decodeFromString(listSerializer, dataFile.readText())
            .filter { maxDate == null || it.datetime <= maxDate }
            .filter { query["serial_number"].let { serial -> serial == null || it.serialNumber == serial } }
            .sortedByDescending { it.datetime }
        answer(exchange, 200, """{"data":${json.encodeToString(listSerializer, items)}}""")
    }

    /** A JWT for [serial] signed with this server's key, issued now, expiring [lifetime] seconds from now. */
    fun token(serial: String, lifetime: Long): String {
        val now = System.currentTimeMillis() / 1000
        val body = encode("""{"alg":"HS256","typ":"JWT"}""".encodeToByteArray()) + "." +
            encode("""{"sub":"$serial","iat":$now,"exp":${now + lifetime}}""".encodeToByteArray())
        return body + "." + encode(CryptoUtil.hmacSha256(body.encodeToByteArray(), key))
    }

    /** The subject of a JWT this server signed that has not expired, else null. */
    private fun subjectOf(jwt: String): String? {
        val parts = jwt.split('.')
        if (parts.size != 3 || encode(CryptoUtil.hmacSha256((parts[0] + "." + parts[1]).encodeToByteArray(), key)) != parts[2]) return null
        val payload = Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        val exp = payload["exp"]?.jsonPrimitive?.long ?: return null
        return if (exp >= System.currentTimeMillis() / 1000) payload["sub"]?.jsonPrimitive?.content else null
    }

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun answer(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
        dataFile.delete()
    }
}
