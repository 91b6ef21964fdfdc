package stubs

import com.lanranex.module.paymentpos.internal.flow.Frame
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.messages2.BaseResponse
import com.lanranex.module.paymentpos.internal.protocol.LengthMode
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Stands in for the POS payment terminal (the device of PaymentPOS.initialize): it speaks the
 * device link of flow/Frame (DLE STX, code, length, DLE-stuffed chunk, DLE ETX/ETB, CRC-16; every
 * frame answered with ACK or NAK) over TCP on 127.0.0.1 ([port]) and, after [startSerial], over a
 * serial pseudo-terminal that socat bridges to the same TCP port.
 *
 * It answers from its own settings and from what it receives:
 * - 2000 (date and time) with 2010: [serialNumber], [manufacturerCode], [modelCode],
 *   [softwareVersion] and [specCode]; the time it was sent is kept in [clock];
 * - 3000 (version) with 3010: [softwareName];
 * - 4002 (data pages) with 4012: file 0 is the EMV tables, joined in [tables], other files are
 *   software, joined per file number in [software]; 4001 and 4003 are answered with 4011 / 4013;
 * - 4900 (file transfer) with 4910: the file is kept in [screens] by name;
 * - 1001 READING (card read) with 1011 and, when the card was read, 0200 with the card data of
 *   [card] (answered by the library with 0210). While [card] is null the customer has not
 *   presented a card yet and the terminal waits.
 * - 1000 (sale, preauthorization) and 1001 REFUND with 1010 / 1011 once [card] is presented, then
 *   the card as 0100 (chip), 0010 or 0300 (offline), serving the library's decision, PIN request
 *   and advice replies (see transact); 1003 with 1013.
 * Every message code received is appended to [received].
 */
class TerminalStub(
    @Volatile var serialNumber: String = "00000000001",
    @Volatile var manufacturerCode: String = "01",
    @Volatile var modelCode: String = "46",
    @Volatile var specCode: String = "17",
    @Volatile var softwareVersion: String = "01000000",
    @Volatile var softwareName: String = "STUB POS",
) : AutoCloseable {
    /**
     * A card as the terminal reads it.
     *
     * @property pan The card number
     * @property expiry The expiry date, MMYY
     * @property readMode How it is read: the CardReadMode code ("0" magstripe, "1" chip,
     * "2" contactless chip, "3" contactless magstripe, "4" manual)
     * @property readStatus The 1011 status: "0001" read, "0000" could not be read, "0002"
     * cancelled on the terminal
     * @property brand The card type code sent first in the card data
     * @property offline The terminal makes the operation offline (0300 and its advice 0320)
     * @property signs The terminal captures a signature when asked for one
     * @property silent The terminal stops answering after the library's decision
     * @property reverses The chip card reverses the operation (0400) in place of its advice
     */
    data class Card(
        val pan: String,
        val expiry: String,
        val readMode: String = "1",
        val readStatus: String = "0001",
        val brand: String = "1",
        val offline: Boolean = false,
        val signs: Boolean = true,
        val silent: Boolean = false,
        val reverses: Boolean = false,
    )

    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    @Volatile
    private var closed = false
    private var socat: Process? = null
    private var ptyDir: File? = null
    private val sockets = CopyOnWriteArrayList<Socket>()

    /** The TCP port of the terminal (DeviceTcpip("...", "127.0.0.1", port)). */
    val port: Int get() = server.localPort

    /** The card presented at the next card read; null: none yet, the read waits for one. */
    @Volatile
    var card: Card? = Card("4000000000000002", "1230")

    /** The codes of the messages received, in order. */
    val received = CopyOnWriteArrayList<String>()

    /** The last date and time the terminal was sent (yyyyMMddHHmmss). */
    @Volatile
    var clock: String? = null

    /** The EMV tables received (data pages of file 0), joined. */
    val tables = ByteArrayOutputStream()

    /** The software files received, by file number. */
    val software = ConcurrentHashMap<Int, ByteArrayOutputStream>()

    /** The files sent with 4900, by name. */
    val screens = ConcurrentHashMap<String, ByteArray>()

    init {
        thread(isDaemon = true, name = "terminal-stub") {
            while (!closed) {
                val socket = try { server.accept() } catch (_: Exception) { break }
                sockets.add(socket)
                thread(isDaemon = true) {
                    try {
                        socket.use { Link(it.getInputStream(), it.getOutputStream()).serve() }
                    } catch (_: Exception) {
                    }
                    sockets.remove(socket)
                }
            }
        }
    }

    /**
     * Makes the terminal reachable as a serial port too: socat creates a pseudo-terminal and,
     * once the library opens it, bridges it to [port]. socat is started again each time the
     * library closes the port.
     *
     * @return The path to give DeviceSerial as its port
     */
    fun startSerial(): String {
        val dir = Files.createTempDirectory("terminal-stub").toFile()
        ptyDir = dir
        val path = File(dir, "ttyPOS")
        thread(isDaemon = true, name = "terminal-stub-socat") {
            while (!closed) {
                val process = ProcessBuilder(
                    "socat", "pty,raw,echo=0,wait-slave,link=${path.path}", "tcp:127.0.0.1:$port"
                ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
                socat = process
                process.waitFor()
            }
        }
        val deadline = System.currentTimeMillis() + 5000
        while (!path.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return path.path
    }

    override fun close() {
        closed = true
        server.close()
        socat?.destroy()
        sockets.forEach { runCatching { it.close() } }
        ptyDir?.deleteRecursively()
    }

    /**
     * One connection of the library: reads its messages and answers them.
     */
    private inner class Link(private val input: InputStream, private val output: OutputStream) {
        private var inbound = ByteArray(0)

        fun serve() {
            while (!closed) {
                val (code, body) = readMessage() ?: return
                received.add(code)
                answer(code, body)
            }
        }

        /**
         * The message dispatch: one branch per message code the terminal knows.
         */
        private fun answer(code: String, body: ByteArray) {
            val text = body.toString(Charsets.ISO_8859_1)
            when (code) {
                "2000" -> {
                    clock = text.substring(8, 22)
                    send("2010", identity())
                }
                "3000" -> send("3010", softwareName)
                "4001" -> send("4011", "0001")
                "4002" -> {
                    val file = text.substring(0, 3).trim().toInt()
                    val size = text.substring(6, 14).trim().toInt()
                    val data = body.copyOfRange(14, 14 + size)
                    if (file == 0) tables.write(data) else software.getOrPut(file) { ByteArrayOutputStream() }.write(data)
                    send("4012", "0001")
                }
                "4003" -> send("4013", text.take(1))
                "4900" -> {
                    val nameLength = text.substring(2, 4).toInt()
                    val name = text.substring(4, 4 + nameLength)
                    val size = text.substring(4 + nameLength, 12 + nameLength).toInt()
                    screens[name] = body.copyOfRange(12 + nameLength, 12 + nameLength + size)
                    send("4910", "0001")
                }
                "1001" -> if (text.startsWith("0002")) readCard() else transact("1011", text)

                // Transaction messages (1000 amount, 1002, 1003, 0110 / 0020 host answers, ...)
                // go here: one branch per code, answering from [card] and the body received.
                "1000" -> transact("1010", text)
                "1003" -> send("1013", "0001")

                // A message the terminal does not know gets no answer.
                else -> Unit
            }
        }

        /**
         * A sale or preauthorization (1000) or a refund (1001 REFUND): waits until a card is
         * presented and answers [reply] with its read status; a card read is then sent as 0100 with
         * its EMV data when it is a chip card (read mode 1 or 2), else as 0010, and the library's
         * decision is served: 0020 ends a 0010; after 0110 the chip card sends its advice (0102,
         * cryptogram 40 approved or 00 declined), and on "0004" the signature the terminal captured
         * (0101, a BMP of "BM" and the card number, or none when the card does not sign); on "0001"
         * (a soft decline) the card is inserted and sent again. A 0010 answered "0003" (wait) has
         * its PIN asked: 0060 with the [pinBlock] of the card, then 0070 and the decision are read.
         * An offline card goes as 0300 (answered 0310) and its advice as 0320 (answered 0330).
         * A silent card sends nothing after the decision; a reversing one sends 0400 after it.
         * The card verifies by online PIN when inserted (by signature for brand "3"), by none
         * contactless. A donation offered in the 1000 suffix (PX04 / VX06) is
         * accepted with the donations tag (PX05 / VX07) "1". The card messages have the layouts of
         * the versions before PUP_1_8_4.
         */
        private fun transact(reply: String, text: String) {
            val presented = present(reply) ?: return
            val donation = when {
                text.contains("PX04") -> "@008PX050011"
                text.contains("VX06") -> "@008VX070011"
                else -> ""
            }
            val tid = "06" + presented.pan.take(6)
            val head = presented.brand + "00" + presented.readMode + tid + "STB11"
            if (presented.offline) {
                val chip = if (presented.readMode == "1" || presented.readMode == "2") "0".repeat(14) else ""
                send("0300", head + field(presented.pan) + "000001" + chip + donation)
                readMessage()?.let { received.add(it.first) } ?: return
                send("0320", head + field("") + field(presented.pan) + "0001" + "000001" + "01" + "00")
                readMessage()?.let { received.add(it.first) }
                return
            }
            if (presented.readMode != "1" && presented.readMode != "2") {
                val cvm = if (presented.readMode == "0") "" else "9F3403" + "1F0302" + "00"
                send("0010", presented.brand + "00" + presented.readMode + tid + "00101" + field(HOLDER) +
                    field(presented.pan) + cvm + donation)
                val decision = readMessage() ?: return
                received.add(decision.first)
                if (decision.second.toString(Charsets.ISO_8859_1).startsWith("0003")) {
                    send("0060", "000001" + pinBlock(presented.pan) + "01" + "0" + "00")
                    repeat(2) { readMessage()?.let { received.add(it.first) } }
                }
                return
            }
            var mode = presented.readMode
            while (true) {
                val cvm = if (mode == "2") "1F0302" else if (presented.brand == "3") "1E0300" else "420302"
                val emv = tlv("5A", presented.pan.padEnd((presented.pan.length + 1) / 2 * 2, 'F')) +
                    tlv("5F20", hex(HOLDER)) + tlv("4F", "A0000000031010") + tlv("50", hex("STUB CARD")) +
                    tlv("5F34", "01") + tlv("9F34", cvm) + tlv("9F39", if (mode == "2") "07" else "05")
                send("0100", "0" + tid + "00101" + field(emv) + "0001" + " ".repeat(30) + "000000" + donation)
                val decision = readMessage() ?: return
                received.add(decision.first)
                if (presented.silent) return
                val status = decision.second.toString(Charsets.ISO_8859_1).takeLast(4)
                if (status == "0001") {
                    mode = "1"
                    continue
                }
                if (presented.reverses) return send("0400", mode + tid + "STB01" + field("") + field(presented.pan) + "0001000001" + "0100")
                send("0102", "0" + tid + "00101" + field(tlv("9F27", if (status == "0003" || status == "0004") "40" else "00")) +
                    "0001" + " ".repeat(30))
                readMessage()?.let { received.add(it.first) }
                if (status == "0004") {
                    val image = hex("BM" + presented.pan)
                    send("0101", "00" + "10" + "0000" + "0001" + " ".repeat(30) + "000000" + if (!presented.signs) " "
                        else "@0001" + field("01" + image))
                    readMessage()?.let { received.add(it.first) }
                }
                return
            }
        }

        /** A text with its 4-digit length before it. */
        private fun field(value: String) = value.length.toString().padStart(4, '0') + value

        /** An EMV tag with its hex value and 1-byte length. */
        private fun tlv(tag: String, value: String) = tag + "%02X".format(value.length / 2) + value

        /** The hex text of a string's bytes. */
        private fun hex(value: String) = ConversionUtils.toHexString(value.toByteArray(Charsets.ISO_8859_1))

        /**
         * The 2010 body: serial number, sequence, terminal, service and merchant ids, manufacturer
         * and model codes, bitmap, software version, time, spec version, no fields, checksum.
         */
        private fun identity(): String =
            serialNumber.padEnd(11).take(11) + "00000001" + "001" + "001" + "001" +
                manufacturerCode + modelCode + "0000" + softwareVersion.padEnd(8).take(8) +
                (clock?.substring(8, 12) ?: "0000") + specCode + "00" + "0"

        /**
         * Waits until a card is presented and answers [reply] with its read status.
         *
         * @return The card when it was read, else null
         */
        private fun present(reply: String): Card? {
            var presented = card
            while (presented == null && !closed) {
                Thread.sleep(20)
                presented = card
            }
            if (presented == null) return null
            send(reply, presented.readStatus)
            return presented.takeIf { it.readStatus == "0001" }
        }

        /**
         * The card read: waits until a card is presented, answers 1011 with its read status and,
         * when it was read, sends its data (0200) and waits for the library's 0210.
         */
        private fun readCard() {
            val presented = present("1011") ?: return
            val data = StringBuilder()
                .append(presented.brand).append(presented.readMode)
                .append("06").append(presented.pan.take(6))
                .append("0").append("1")
                .append(field(presented.pan))
                .append(presented.expiry).append("00000")
            if (specCode >= "184" && specCode.length == 3) data.append("0000")
            send("0200", data.toString())
            readMessage()?.let { received.add(it.first) }
        }

        /** The length field width of a message the library sends. */
        private fun lengthMode(code: String) = when {
            code == "4900" -> LengthMode.DOUBLE_LENGTH
            code == "3000" && specCode != "16" -> LengthMode.EXTRA_LENGTH
            else -> LengthMode.STANDARD_LENGTH
        }

        /**
         * Reads one message, answering each frame with ACK (good) or NAK (bad).
         *
         * @return The code and the unstuffed body, or null when the link closed
         */
        fun readMessage(): Pair<String, ByteArray>? {
            val frames = ArrayList<Frame>()
            while (true) {
                val mode = if (inbound.size >= 6) lengthMode(inbound.decodeToString(2, 6)) else LengthMode.STANDARD_LENGTH
                val parsed = Frame.parse(inbound, frames.firstOrNull(), mode)
                if (parsed == null) {
                    if (!fill()) return null
                    continue
                }
                val framed = inbound.size > 1 && inbound[0] == ControlChar.DLE.value && inbound[1] == ControlChar.STX.value
                inbound = inbound.copyOfRange(parsed.consumed, inbound.size)
                val frame = parsed.frame
                if (frame == null) {
                    if (framed) output.write(ControlChar.NAK.value.toInt())
                    continue
                }
                output.write(ControlChar.ACK.value.toInt())
                frames.add(frame)
                if (frame.isLast) {
                    val body = frames.fold(ByteArray(0)) { all, f -> all + f.data }
                    return frames[0].code to body
                }
            }
        }

        /** Sends a message of [body] text. */
        fun send(code: String, body: String) = send(code, body.toByteArray(Charsets.ISO_8859_1))

        /**
         * Sends a message, DLE-stuffed and cut into frames of at most [Frame.MTU] bytes by the
         * library's own [BaseResponse], each frame sent again on NAK, up to 3 times.
         */
        fun send(code: String, body: ByteArray) {
            val message = object : BaseResponse(code, false) {
                override fun buildPayload() = body
            }
            for (frame in message.toFrames(Frame.MTU)) {
                val wire = frame.encode()
                for (attempt in 1..3) {
                    output.write(wire)
                    output.flush()
                    if (readControl() == ControlChar.ACK.value) break
                }
            }
        }

        /** Reads the ACK / NAK of a frame sent. */
        private fun readControl(): Byte? {
            while (inbound.isEmpty()) if (!fill()) return null
            val answer = inbound[0]
            inbound = inbound.copyOfRange(1, inbound.size)
            return answer
        }

        /** Appends what arrived to [inbound]; false when the link closed. */
        private fun fill(): Boolean {
            val buffer = ByteArray(4096)
            val count = input.read(buffer)
            if (count < 0) return false
            inbound += buffer.copyOfRange(0, count)
            return true
        }
    }

    companion object {
        /** The cardholder name of every card. */
        private const val HOLDER = "STUB/CARDHOLDER"

        /** The PIN block the terminal computes for a card whose PIN goes online (16 characters). */
        fun pinBlock(pan: String) = pan.padStart(16, '0').takeLast(16).reversed()
    }
}
