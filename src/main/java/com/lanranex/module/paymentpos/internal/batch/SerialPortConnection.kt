package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.ConnectionType

/**
 * Connection enabling communication via a serial port.
 * @property name connection name.
 * @property commPort communication port.
 */
class SerialPortConnection(name: String, val commPort: String) : Connection(name, ConnectionType.SERIAL)
