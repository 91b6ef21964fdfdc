/*
 * Drives a terminal over a TCP/IP SocketConnection built from the device's address and port.
 * connect creates a new client each time and sets the status to Connected only when that client
 * reports it opened. send and receive both throw unless isConnected holds, which needs that status
 * plus a client that still reports itself connected.
 */
package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.batch.TcpIpConnection
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.mapping.SocketConnection
import com.lanranex.module.paymentpos.internal.settings.ConnectionState
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import java.io.IOException

internal class TcpConnection(private val device: TcpIpConnection) : DeviceConnection() {
    private var client : SocketConnection? = null

    override suspend fun connect(): Boolean {
        Logger.instance.log(LogLevel.Info,"Communicating through TCPIP connection")

        // An existing open connection is reused, so repeated connect calls do not create a second
        // client.
        if (isConnected) {
            Logger.instance.log(LogLevel.Info, "Already connected")

            return true
        }

        setStatus(ConnectionState.Connecting)

        client = SocketConnection(device.ipAddress, device.port)

        val opened = client!!.connect(5000)
        if (opened) {
            setStatus(ConnectionState.Connected)

            return true
        } else {
            setStatus(ConnectionState.Disconnected)

        }
        Logger.instance.log(LogLevel.Error,"Unable to open a connection to ${device.name}")

        return false
    }

    override suspend fun disconnect(): Boolean {
        if (isConnected) {
            setStatus(ConnectionState.Disconnecting)
            client!!.close()
        }
        // The status ends as Disconnected whether or not a connection was open, and the result is
        // always true.
        setStatus(ConnectionState.Disconnected)

        return true
    }

    override suspend fun send(data: ByteArray): Boolean {
        if (!isConnected) throw Exception("Not connected")

        logOutgoing(data)

        return client!!.write(data)
    }

    @Throws(IOException::class)
    override suspend fun receive(length: Int): ByteArray? {
        if (!isConnected) throw Exception("Not connected")

        var output : ByteArray? = null
        // A read happens only when hasInput is true. Otherwise null is returned without
        // reading.
        if (client!!.hasInput()) {
            output = client!!.read(length, 0)

            // A null read result is returned as it is, without logging. Data that arrived is
            // logged with its full size.
            output?.let {
                logIncoming(it, it.size)
            }
        }
        return output
    }

    override fun isOpen(): Boolean {
        return client?.isConnected() == true
    }
}
