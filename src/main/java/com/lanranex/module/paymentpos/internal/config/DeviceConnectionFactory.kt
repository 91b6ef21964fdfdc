/*
 * Maps a device's connection description to the transport that drives it: serial-port settings
 * yield a SerialConnection, TCP/IP settings a TcpConnection, and any other Connection subtype
 * throws UnsupportedOperationException.
 */
package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.batch.SerialPortConnection
import com.lanranex.module.paymentpos.internal.batch.TcpIpConnection

internal object DeviceConnectionFactory {
    fun create(device: Connection) : DeviceConnection{
        return when (device) {
            is SerialPortConnection -> SerialConnection(device)
            is TcpIpConnection -> TcpConnection(device)
            else -> throw UnsupportedOperationException()
        }
    }
}
