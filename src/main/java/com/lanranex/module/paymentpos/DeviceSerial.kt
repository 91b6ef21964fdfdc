package com.lanranex.module.paymentpos

/**
 * Payment POS device reached through a serial port.
 * @property commPort Communication port, for example `COM1` or `/dev/ttyUSB0`.
 */
class DeviceSerial(name: String, val commPort: String) : Device(name)
