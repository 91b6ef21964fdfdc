package stubs

import com.lanranex.module.paymentpos.internal.checksum.Crc16
import com.lanranex.module.paymentpos.internal.mapping.LzwCodec
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Stands in for the payment (authorization) host that checksum/HostClient calls through the
 * DELCO_HOST_IP_n / DELCO_HOST_PORT keys.
 *
 * Link: the request frame `02 | N (int32 BE) | LZW(payload) (N bytes) | 03 | CRC-16/ARC (BE, over
 * 02..03)` is answered with 06 alone; after the client's 06 the response frame goes in one write,
 * and the client's 06 (or 15, then the frame is sent again) ends the connection.
 * Payload: `size | n | n x tag | n x (tag, kind, size, data)`, all integers big-endian.
 *
 * Request blocks read here (the engine fills them): A2 SaleRequest (operation number and
 * authorization code of the referenced operation, the operation type byte, kept in [operations],
 * the customer reference), A5 PaymentMessage (entry mode, the PIN block at 130, kept in [pinBlocks], currency,
 * CVM result), A9 RecordBlock (amount in minor units at 8, the transaction id at 104, the card
 * number at 485).
 *
 * Decision, from the request alone: an amount above [amountLimit] is denied with 0116, a card
 * number starting with [deniedPanPrefix] with 0180, and a contactless read without cardholder
 * verification above [contactlessLimit] with the soft decline 0195; anything else is accepted
 * with a new operation number and an authorization code computed from the request.
 * Response records: 2A ResultMessage (host time, the operation byte echoed, the decision byte,
 * text), 9F ReferenceMessage (response code, the customer reference echoed), 4A ReceiptMessage
 * (the transaction id echoed, operation number, authorization code; only when accepted),
 * 1A AuthorisationMessage (response code 00/05 as ARC, bank name), 5A CardReadMessage (entry mode,
 * card brand) and, for a card number starting with [dccPanPrefix], 9A TransactionMessage with
 * the amount in US dollars (foreignAmount, 6 digits), "USD" and "840".
 *
 * With [mute] the host reads each request and hangs up without a word.
 */
class PaymentHostStub(
    private val amountLimit: Long = 100_000,
    private val deniedPanPrefix: String = "5100",
    private val contactlessLimit: Long = 5_000,
    private val dccPanPrefix: String = "4761",
    private val mute: Boolean = false,
) : AutoCloseable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val operationCounter = AtomicInteger(0)

    /** The port to put in DELCO_HOST_PORT. */
    val port: Int get() = server.localPort

    /** The PIN blocks received, in order. */
    val pinBlocks = CopyOnWriteArrayList<String>()

    /** The operation type bytes (A2) of the requests received, in order. */
    val operations = CopyOnWriteArrayList<Byte>()

    init {
        thread(isDaemon = true, name = "payment-host-stub") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true) { socket.use { serve(it) } }
            }
        }
    }

    override fun close() = server.close()

    private fun serve(socket: Socket) {
        socket.soTimeout = 10_000
        val input = socket.getInputStream()
        val output = socket.getOutputStream()
        val request = readFrame(input) ?: return
        if (mute) return
        output.write(byteArrayOf(ACK))
        if (input.read() != ACK.toInt()) return
        val answer = frame(answer(blocks(LzwCodec.decompress(request.copyOfRange(5, request.size - 3)))))
        repeat(3) {
            output.write(answer)
            output.flush()
            if (input.read() != NAK.toInt()) return
        }
    }

    /** Reads one frame and checks its ETX, length and CRC; null when it is broken. */
    private fun readFrame(input: InputStream): ByteArray? {
        val head = input.readNBytes(5)
        if (head.size < 5 || head[0] != STX) return null
        val size = ByteBuffer.wrap(head, 1, 4).int
        val rest = input.readNBytes(size + 3)
        val bytes = head + rest
        if (rest.size != size + 3 || bytes[size + 5] != ETX) return null
        val crc = Crc16.computeCrc(bytes, 0, size + 6)
        return if (ByteBuffer.wrap(bytes, size + 6, 2).short == crc) bytes else null
    }

    /** The blocks of a request payload, by tag. */
    private fun blocks(payload: ByteArray): Map<Int, ByteArray> {
        val buffer = ByteBuffer.wrap(payload)
        buffer.int
        val count = buffer.int
        buffer.position(buffer.position() + count * 2)
        return (0 until count).associate {
            val tag = buffer.short.toInt() and 0xFFFF
            buffer.get()
            val data = ByteArray(buffer.int)
            buffer.get(data)
            tag to data
        }
    }

    /** Decides the request and writes the response payload. */
    private fun answer(blocks: Map<Int, ByteArray>): ByteArray {
        val sale = blocks[0xA2] ?: ByteArray(54)
        val payment = blocks[0xA5] ?: ByteArray(382)
        val record = blocks[0xA9] ?: ByteArray(664)
        val operation = sale[18]
        operations.add(operation)
        val customerReference = text(sale, 20, 33)
        val entryMode = text(payment, 0, 1)
        val cvm = text(payment, 381, 1)
        text(payment, 130, 27).takeIf { it.isNotEmpty() }?.let { pinBlocks.add(it) }
        val amount = text(record, 8, 11).toLongOrNull() ?: 0L
        val transactionId = text(record, 104, 17)
        val pan = text(record, 485, 129)

        val (code, message) = when {
            amount > amountLimit -> "0116" to "SALDO INSUFICIENTE"
            pan.startsWith(deniedPanPrefix) -> "0180" to "TARJETA NO SOPORTADA"
            entryMode in setOf("4", "5", "6", "7") && cvm == "0" && amount > contactlessLimit ->
                "0195" to "REQUIERE AUTENTICACION"
            else -> "0000" to "ACEPTADA"
        }
        val accepted = code == "0000"

        val records = ArrayList<Pair<Int, ByteArray>>()
        records += 0x2A to (field(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), 14) +
                byteArrayOf(operation, if (accepted) 1 else 0) + field(message, 33))
        records += 0x9F to (field(code, 5) + field(customerReference, 100))
        if (accepted) {
            val operationNumber = (operationCounter.incrementAndGet() % 10_000).toString().padStart(4, '0')
            val authorization = ("$transactionId$amount$pan".hashCode().toLong() and 0x7FFFFFFF).toString(36)
                .uppercase().padStart(6, '0').takeLast(6)
            records += 0x4A to (field(transactionId, 14) + field(operationNumber, 4) + field(authorization, 1024) + ByteArray(1024))
        }
        records += 0x1A to (ByteArray(18) + field(if (accepted) "00" else "05", 16) + field("BANCO STUB", 22) + ByteArray(42))
        val brand = when (pan.firstOrNull()) { '4' -> "VISA"; '5' -> "MASTERCARD"; else -> "" }
        records += 0x5A to (field(entryMode, 1) + ByteArray(234) + field(brand, 25) + ByteArray(205))
        if (accepted && dccPanPrefix.isNotEmpty() && pan.startsWith(dccPanPrefix)) {
            records += 0x9A to (ByteArray(1168) + field((amount * 108 / 100).toString(), 6) + field("USD", 3) +
                    ByteArray(52) + field("840", 3) + ByteArray(33))
        }

        val body = records.fold(ByteArray(0)) { acc, (tag, data) ->
            acc + short(tag) + byteArrayOf(KINDS.getValue(tag)) + int(data.size) + data
        }
        val tags = records.fold(int(records.size)) { acc, (tag, _) -> acc + short(tag) }
        return int(tags.size + body.size) + tags + body
    }

    /** STX, length, LZW payload, ETX and the CRC over all of them. */
    private fun frame(payload: ByteArray): ByteArray {
        val compressed = LzwCodec.compress(payload)
        val bytes = byteArrayOf(STX) + int(compressed.size) + compressed + byteArrayOf(ETX)
        return bytes + short(Crc16.computeCrc(bytes).toInt())
    }

    private fun text(data: ByteArray, offset: Int, length: Int) =
        data.copyOfRange(offset, offset + length).decodeToString().trim('\u0000')

    private fun field(value: String, length: Int) = value.encodeToByteArray().copyOf(length)

    private fun int(value: Int) = ByteBuffer.allocate(4).putInt(value).array()

    private fun short(value: Int) = ByteBuffer.allocate(2).putShort(value.toShort()).array()

    private companion object {
        val STX = ControlChar.STX.value
        val ETX = ControlChar.ETX.value
        val ACK = ControlChar.ACK.value
        val NAK = ControlChar.NAK.value

        /** The kind byte of each response record. */
        val KINDS = mapOf(0x2A to 4.toByte(), 0x9F to 1.toByte(), 0x4A to 2.toByte(), 0x1A to 4.toByte(),
            0x5A to 19.toByte(), 0x9A to 8.toByte())
    }
}
