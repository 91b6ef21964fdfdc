package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.ConnectionType

/**
 * Connection enabling communication via TCP-IP.
 * @property name connection name.
 * @property ipAddress ip address.
 * @property port port number.
 */
class TcpIpConnection(name: String, val ipAddress: String, val port: Int) : Connection(name, ConnectionType.TCPIP)
