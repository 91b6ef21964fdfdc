package com.lanranex.module.paymentpos

/**
 * Payment POS device reached over TCP-IP.
 * @property ipAddress IP address of the device.
 * @property port Port number of the device.
 */
class DeviceTcpip(name: String, val ipAddress: String, val port: Int) : Device(name)
