/*
 * Keeps three limits and a device format as raw strings, and nothing here converts them to amounts
 * or checks them.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class ContactlessLimits(
    val id: Int,
    val terminalLimit: String,
    val onlineLimit: String,
    val cardholderVerificationLimit: String,
    val deviceFormat: String
) {
    /**
     * Prints as Table09.
     */
    override fun toString(): String {
        return "Table09(id=$id, terminalLimit=$terminalLimit, onlineLimit=$onlineLimit, cardholderVerificationLimit=$cardholderVerificationLimit, deviceFormat=$deviceFormat)"
    }
}
