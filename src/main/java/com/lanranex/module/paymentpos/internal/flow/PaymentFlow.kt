package com.lanranex.module.paymentpos.internal.flow

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.config.DeviceProtocol
import com.lanranex.module.paymentpos.internal.dispatch.AppScopes
import com.lanranex.module.paymentpos.internal.dispatch.EventDispatcher
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.field.FieldMessage
import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.message2.Message
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.settings.Backend
import com.lanranex.module.paymentpos.internal.settings.ConfigKey
import com.lanranex.module.paymentpos.internal.settings.ErrorCode
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The PUP device engine: drives the terminal over the device link ([Frame]) for the facade.
 *
 * Every entry point returns at once and runs its exchange in a coroutine of [AppScopes]; the
 * outcome reaches the caller through [EventDispatcher] only.
 *
 * @param device [Connection] The terminal
 */
internal class PaymentFlow(device: Connection) : DeviceProtocol(Backend.PUP, device) {
    /**
     * The specification version the terminal speaks, known from its init reply (2010).
     */
    private var specificationsVersion = SpecificationsVersion.PUP_1_6

    /**
     * The exchange that runs now, if any.
     */
    private var job: Job? = null

    /**
     * Bytes received from the terminal and not consumed yet.
     */
    private var inbound = ByteArray(0)

    /**
     * The answer to a signature request, completed by [processMessage].
     */
    private var signatureReply: CompletableDeferred<ByteArray?>? = null

    override fun startTransaction(parameters: HashMap<String, String>?) {
        job = AppScopes.scope().launch {
            val session: SessionConnection
            try {
                // An unknown protocol type or device change policy name throws here.
                deviceProtocolType = parameters?.get(ConfigKey.PROTOCOL_TYPE.name)?.let { Backend.valueOf(it) } ?: Backend.PUP
                session = SessionConnection(parameters ?: HashMap())
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Incorrect initialization parameters: ${e.message}")
                EventDispatcher.notifyInitializationError(ErrorCode.DEVICE_INCORRECT_DATA)
                return@launch
            }
            try {
                if (!connection.connect()) {
                    EventDispatcher.notifyInitializationError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                    return@launch
                }
                initialize(session)
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Initialization failed: ${e.message}")
                EventDispatcher.notifyInitializationError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            }
        }
    }

    override fun completeTransaction(parameters: HashMap<String, String>) {
        val request = PaymentRequest(parameters)

        job = AppScopes.scope().launch {
            try {
                if (!connection.isConnected) {
                    EventDispatcher.notifyTransactionError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                    return@launch
                }
                runTransaction(request)
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Transaction failed: ${e.message}")
                EventDispatcher.notifyTransactionError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            }
        }
    }

    override fun readCard() {
        job = AppScopes.scope().launch {
            try {
                if (!connection.isConnected) {
                    EventDispatcher.notifyCardReadError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                    return@launch
                }
                runCardRead()
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Card read failed: ${e.message}")
                EventDispatcher.notifyCardReadError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            }
        }
    }

    override fun closeSession() {
        job?.cancel()
        job = null
        signatureReply?.cancel()
        signatureReply = null
        inbound = ByteArray(0)
        AppScopes.scope().launch {
            connection.disconnect()
        }
    }

    override fun processMessage(data: ByteArray?) {
        signatureReply?.complete(data)
    }

    /**
     * The init exchange (2000 / 2010, 3000 / 3010, device-change check, updates).
     */
    private suspend fun initialize(session: SessionConnection) {
        Logger.log(LogLevel.Error, "The initialization exchange is not available")
        EventDispatcher.notifyInitializationError(ErrorCode.UNMANAGED_ERROR)
    }

    /**
     * The exchange of one operation (amount, card read, host authorization, signature).
     */
    private suspend fun runTransaction(request: PaymentRequest) {
        Logger.log(LogLevel.Error, "The ${request.requestType.name} exchange is not available")
        EventDispatcher.notifyTransactionError(ErrorCode.UNMANAGED_ERROR)
    }

    /**
     * The card read exchange (1001 READING / 1011, 0200 / 0210).
     */
    private suspend fun runCardRead() {
        Logger.log(LogLevel.Error, "The card read exchange is not available")
        EventDispatcher.notifyCardReadError(ErrorCode.UNMANAGED_ERROR)
    }

    /**
     * Sends a message frame by frame. Each frame must be answered with ACK; on NAK or silence it
     * is sent again, up to [PosMessage.MessageFrame.canRetry].
     *
     * @param message [FieldMessage] The message to send
     * @return Whether every frame was acknowledged
     */
    private suspend fun sendMessage(message: FieldMessage): Boolean {
        val frames = message.toFrames(Frame.MTU)
        if (frames.isEmpty()) return false

        val link = PosMessage.MessageFrame()
        for (frame in frames) {
            link.beginAttempt()
            val bytes = frame.encode()
            while (true) {
                connection.send(bytes)
                if (readControl(ACK_TIMEOUT_MS) == ControlChar.ACK.value) {
                    link.setAcknowledged(true)
                    break
                }
                link.recordFailure()
                if (!link.canRetry()) return false
            }
        }
        return true
    }

    /**
     * Receives one message: reads its frames, answers each with ACK (good) or NAK (bad CRC or
     * format), and parses the whole with [Message.create].
     *
     * @param timeoutMs Time allowed for the whole message
     * @return [Message], or null on timeout, on 3 bad frames, or when the message is unknown or
     * malformed
     */
    private suspend fun receiveMessage(timeoutMs: Long): Message? {
        val frames = withTimeoutOrNull(timeoutMs) {
            val frames = ArrayList<Frame>()
            val link = PosMessage.MessageFrame()
            link.beginAttempt()
            while (true) {
                val parsed = Frame.parse(inbound, frames.firstOrNull())
                if (parsed == null) {
                    fill()
                    continue
                }
                val framed = inbound.size > 1 && inbound[0] == ControlChar.DLE.value && inbound[1] == ControlChar.STX.value
                inbound = inbound.copyOfRange(parsed.consumed, inbound.size)
                val frame = parsed.frame
                if (frame == null) {
                    // Stray bytes before a frame are dropped; a broken frame is refused.
                    if (!framed) continue
                    connection.send(byteArrayOf(ControlChar.NAK.value))
                    link.recordFailure()
                    if (!link.canRetry()) return@withTimeoutOrNull null
                    continue
                }
                connection.send(byteArrayOf(ControlChar.ACK.value))
                frames.add(frame)
                if (frame.isLast) return@withTimeoutOrNull frames
            }
            @Suppress("UNREACHABLE_CODE")
            null
        } ?: return null

        return Message.create(frames, specificationsVersion, device)
    }

    /**
     * Waits for the link answer to a frame.
     *
     * @return The ACK or NAK byte, or null when none came in time (another byte is left unread)
     */
    private suspend fun readControl(timeoutMs: Long): Byte? = withTimeoutOrNull(timeoutMs) {
        while (inbound.isEmpty()) fill()
        val answer = inbound[0]
        if (answer == ControlChar.ACK.value || answer == ControlChar.NAK.value) {
            inbound = inbound.copyOfRange(1, inbound.size)
            answer
        } else {
            null
        }
    }

    /**
     * Appends what the transport has received to [inbound], or waits a moment when nothing came.
     */
    private suspend fun fill() {
        val data = connection.receive(Frame.MTU)
        if (data == null || data.isEmpty()) delay(POLL_MS) else inbound += data
    }

    companion object {
        /**
         * How long a frame waits for its ACK/NAK.
         */
        private const val ACK_TIMEOUT_MS = 3000L

        /**
         * Pause between two polls of the transport.
         */
        private const val POLL_MS = 20L
    }
}
