package com.lanranex.module.paymentpos.internal.model

/**
 * Kind of card reader interface, sent in ConfigMessage as one raw byte.
 */
enum class InterfaceKind(private val code: Int) {
    PHYSICAL(0),
    VIRTUAL(1);

    fun code(): Int = code
}
