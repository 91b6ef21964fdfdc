/*
 * Groups the denial, online and default TAC strings under one integer id, left unparsed.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class TacRecord(
    val id: Int,
    val tacDenied: String,
    val tacOnline: String,
    val tacDefault: String
) {
    /**
     * Prints as Table05.
     */
    override fun toString(): String {
        return "Table05(id=$id, tacDenied=$tacDenied, tacOnline=$tacOnline, tacDefault=$tacDefault)"
    }
}
