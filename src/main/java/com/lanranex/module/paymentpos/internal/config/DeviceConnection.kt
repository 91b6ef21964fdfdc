package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.settings.ConnectionState
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import java.io.IOException

/**
 * Subclasses report state through setStatus and implement isOpen. isConnected needs both the
 * Connected status and an open channel, so a closed channel reads as disconnected whatever the
 * status says.
 */
internal abstract class DeviceConnection {
    private var status: ConnectionState = ConnectionState.Disconnected

    /**
     * Checks whether the wrapper is connected to the point of sale or not
     *
     * @returns If the wrapper is connected to the point of sale
     */
    val isConnected get() = status == ConnectionState.Connected && isOpen()

    /**
     * Connect to POS
     */
    abstract suspend fun connect(): Boolean

    /**
     * Disconnect from POS
     */
    abstract suspend fun disconnect(): Boolean

    /**
     * Send a message to POS
     *
     * @param data [ByteArray] The message to send
     */
    abstract suspend fun send(data: ByteArray): Boolean

    /**
     * Receive a message
     *
     * @param length The length of the message to receive
     * @return The received data
     */
    @Throws(IOException::class)
    abstract suspend fun receive(length: Int): ByteArray?

    protected abstract fun isOpen(): Boolean

    /**
     * Every status change is logged at Info level.
     */
    protected fun setStatus(value: ConnectionState) {
        status = value
        Logger.instance.log(LogLevel.Info,"Device connection status is %s".format(status.name))
    }

    protected fun logOutgoing(data: ByteArray) {
        logData(data, "=>")
    }

    /**
     * Only the first length bytes are logged. If length exceeds data.size, copyOfRange throws.
     */
    protected fun logIncoming(data: ByteArray, length: Int) {
        logData(data.copyOfRange(0, length), "<=")
    }

    /**
     * An exception while formatting or logging is caught here and not passed to the sending or
     * receiving caller.
     */
    private fun logData(data: ByteArray, prefix: String) {
        try {Logger.instance.log(LogLevel.Verbose, prefix +
                " [%s] %s".format(data.size, ConversionUtils.toHexString(data)))

        } catch (e: Exception) {
            Logger.instance.log(LogLevel.Debug, "=> Error writing data on Log")
        }
    }
}
