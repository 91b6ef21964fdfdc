/*
 * Holds the terminal's country, currency, type, capability, category and BIN length settings as
 * strings beside an integer id, so codes keep any leading zeros and no range check happens here.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class TerminalParameters(
    val id: Int,
    val countryCode: String,
    val currencyCode: String,
    val terminalType: String,
    val terminalCapabilities: String,
    val additionalCapabilities: String,
    val commerceCategoryCode: String,
    val transactionCategory: String,
    val binLength: String,
) {
    /**
     * Labels the row Table04, and any field added to the constructor must also be added to this
     * template to appear.
     */
    override fun toString(): String {
        return "Table04(id=$id, countryCode=$countryCode, currencyCode=$currencyCode, terminalType=$terminalType, terminalCapabilities=$terminalCapabilities, additionalCapabilities=$additionalCapabilities, commerceCategoryCode=$commerceCategoryCode, transactionCategory=$transactionCategory, binLength=$binLength)"
    }
}
