package com.lanranex.module.paymentpos

/**
 * How the payment POS device is connected.
 */
enum class DeviceType {
    TCPIP,
    SERIAL
}
