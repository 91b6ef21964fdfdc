package stubs

import com.lanranex.module.paymentpos.internal.support.CryptoUtil
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Stands in for the update host that hostupdate/HostUpdateSession calls through the
 * UPDATE_HOST_IP_n / UPDATE_HOST_PORT keys: the ECOTCG / SRVTCG text exchange over TCP.
 *
 * The terminal greets with `ECOTCG#serial#version#manufacturer|model#FINANPUP#E#0##flag#` (kept in
 * [greetings]). The host answers from what it is given:
 * - [locked]: `SRVTCG#LOCK#`, and the session ends;
 * - [files] not empty: `SRVTCG#FILE#n` (`SRVTCG#SFTW#n` when [software]); then for each
 *   `ECOTCG#OK#` the header `i#name#size#md5` and, after the next `ECOTCG#OK#`, the file bytes;
 * - otherwise `SRVTCG#DATE#ddMMyyHHmmss` with its own clock (or [date] when set).
 * `ECOTCG#FIN#` is answered with `SRVTCG#FIN#`.
 */
class UpdateHostStub(
    @Volatile var files: Map<String, ByteArray> = emptyMap(),
    @Volatile var software: Boolean = false,
    @Volatile var locked: Boolean = false,
    @Volatile var date: LocalDateTime? = null,
) : AutoCloseable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** The port to put in UPDATE_HOST_PORT. */
    val port: Int get() = server.localPort

    /** The greetings received, one per session. */
    val greetings = CopyOnWriteArrayList<String>()

    init {
        thread(isDaemon = true, name = "update-host-stub") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true) { socket.use { runCatching { serve(it) } } }
            }
        }
    }

    private fun serve(socket: Socket) {
        val input = socket.getInputStream()
        val output = socket.getOutputStream()
        fun say(text: String) = output.write(text.toByteArray(Charsets.ISO_8859_1)).also { output.flush() }

        val greeting = read(input) ?: return
        if (!greeting.startsWith("ECOTCG#")) return
        greetings.add(greeting)
        val sending = files.entries.toList()
        when {
            locked -> { say("SRVTCG#LOCK#"); return }
            sending.isNotEmpty() -> say("SRVTCG#${if (software) "SFTW" else "FILE"}#${sending.size}")
            else -> say("SRVTCG#DATE#" + (date ?: LocalDateTime.now()).format(DateTimeFormatter.ofPattern("ddMMyyHHmmss")))
        }
        var next = 0
        while (true) {
            val request = read(input) ?: return
            when {
                request == "ECOTCG#FIN#" -> { say("SRVTCG#FIN#"); return }
                request == "ECOTCG#OK#" && next < sending.size -> {
                    val (name, data) = sending[next++]
                    val md5 = ConversionUtils.toHexString(CryptoUtil.md5(data))
                    say("$next#$name#${data.size}#$md5")
                    if (read(input) != "ECOTCG#OK#") return
                    output.write(data)
                    output.flush()
                }
                else -> return
            }
        }
    }

    /** One message of the terminal: what one read gives, or null when the link closed. */
    private fun read(input: InputStream): String? {
        val buffer = ByteArray(4096)
        val count = input.read(buffer)
        return if (count <= 0) null else String(buffer, 0, count, Charsets.ISO_8859_1)
    }

    override fun close() = server.close()

    companion object {
        /** The files of stubs/data (tiny .ECO tables and an idle-screen logo), by name. */
        fun dataFiles(): Map<String, ByteArray> =
            (dataDir().listFiles() ?: emptyArray()).filter { it.isFile }.sortedBy { it.name }
                .associate { it.name to it.readBytes() }

        /** stubs/data, found from the working directory (the project root or target/). */
        private fun dataDir(): File =
            listOf(File("stubs/data"), File("../stubs/data")).firstOrNull { it.isDirectory } ?: File("stubs/data")
    }
}
