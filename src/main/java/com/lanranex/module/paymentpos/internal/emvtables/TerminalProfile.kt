/*
 * Holds one row of terminal profile settings: terminal type, capability fields, merchant category
 * code, qualifiers and further parameters, each kept as a string next to a numeric id. toString
 * prints the row under the name Table10.
 */
package com.lanranex.module.paymentpos.internal.emvtables

/**
 * Because this is a data class, equals and hashCode compare every field, id included; only
 * toString is overridden.
 */
data class TerminalProfile(
    val id: Int,
    val terminalType: String,
    val terminalCapabilities: String,
    val additionalCapabilities: String,
    val commerceCategoryCode: String,
    val terminalQualifiers: String,
    val terminalCapabilitiesWithoutCardholderVerification: String,
    val additionalParameters: String,
    val expresspayCapabilities: String,
    val supportedFunctionalities: String
) {
    // La representación textual conserva el nombre de la tabla
    override fun toString(): String =
        "Table10(id=$id, terminalType=$terminalType, terminalCapabilities=$terminalCapabilities, " +
            "additionalCapabilities=$additionalCapabilities, commerceCategoryCode=$commerceCategoryCode, " +
            "terminalQualifiers=$terminalQualifiers, " +
            "terminalCapabilitiesWithoutCardholderVerification=$terminalCapabilitiesWithoutCardholderVerification, " +
            "additionalParameters=$additionalParameters, expresspayCapabilities=$expresspayCapabilities, " +
            "supportedFunctionalities=$supportedFunctionalities)"
}
