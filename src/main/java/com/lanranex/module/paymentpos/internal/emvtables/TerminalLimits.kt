/*
 * Holds one row of terminal limit settings: the terminal, online and cardholder verification
 * limits, all as strings, together with a program identifier and an application identifier.
 * toString prints the row under the name Table12.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class TerminalLimits(
    val id: Int,
    val terminalLimit: String,
    val onlineLimit: String,
    val cardholderVerificationLimit: String,
    val programIdentifier: String,
    val applicationIdentifier: String
) {
    // La representación textual conserva el nombre de la tabla
    override fun toString(): String =
        "Table12(id=$id, terminalLimit=$terminalLimit, onlineLimit=$onlineLimit, " +
            "cardholderVerificationLimit=$cardholderVerificationLimit, programIdentifier=$programIdentifier, " +
            "applicationIdentifier=$applicationIdentifier)"
}
