package com.lanranex.module.paymentpos

/**
 * Payment POS device the library connects to.
 * @property name Device name.
 */
abstract class Device(val name: String)
