/*
 * Drives a terminal over a jSerialComm serial port on behalf of the DeviceConnection base, which
 * combines the status set here with isOpen to answer isConnected. connect must succeed before
 * send, since send throws while not connected. receive reads up to a requested count and returns
 * only the bytes that arrived. disconnect closes the port, drops it and always ends in
 * Disconnected.
 */
package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.batch.SerialPortConnection
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.settings.ConnectionState
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.fazecast.jSerialComm.SerialPort

internal class SerialConnection(private val device: SerialPortConnection) : DeviceConnection() {
    private var port : SerialPort? = null

    override suspend fun connect(): Boolean {
        Logger.instance.log( LogLevel.Info,"Communicating with serial device")

        // A port that is still open with status Connected is reused rather than reopened.
        if (isConnected) {
            Logger.instance.log(LogLevel.Info, "Already connected")

            return true
        }
        setStatus(ConnectionState.Connecting)
        try {
            port = SerialPort.getCommPort(device.commPort)

            // Line settings are applied only once the port has opened: 9600 baud, 8 data bits, 1
            // stop bit and no parity.
            if (port?.openPort() == true) {
                port!!.apply {
                    setBaudRate(9600)

                    setNumDataBits(8)
                    setNumStopBits(1)
                    setParity(SerialPort.NO_PARITY)
                }
                setStatus(ConnectionState.Connected)
                return true
            }
        } catch (e: Exception) {
            setStatus(ConnectionState.Disconnected)
        }
        Logger.instance.log(LogLevel.Error,"Unable to open a connection to ${device.name}")

        return false
    }

    override suspend fun disconnect(): Boolean {
        if (isConnected) {
            try {
                setStatus(ConnectionState.Disconnecting)
                port?.closePort()
            } catch (e: Exception) {
                Logger.instance.log(LogLevel.Debug,"Connection already closed")

            }
        }
        // The port reference is cleared even when nothing was open, so the next connect always
        // obtains a fresh port.
        port = null
        setStatus(ConnectionState.Disconnected)
        return true
    }

    override suspend fun send(data: ByteArray): Boolean {
        if (!isConnected) throw Exception("Not connected")

        logOutgoing(data)

        port!!.writeBytes(data, data.size)
        return true
    }

    override suspend fun receive(length: Int): ByteArray? {
        var buffer: ByteArray?

        try {
            buffer = ByteArray(length)
            val readBytes = port!!.readBytes(buffer, length)

            // readBytes returns how many bytes arrived, and zero or less yields null. A short read
            // is trimmed, so asking for 16 when 5 arrive returns 5 bytes.
            if (readBytes > 0) {
                logIncoming(buffer, readBytes)
                buffer = buffer.copyOfRange(0, readBytes)
            } else {
                buffer = null
            }
        } catch (e: Exception ) {
            buffer = null
        }
        return buffer
    }

    override fun isOpen(): Boolean {
        return port?.isOpen == true
    }

}
