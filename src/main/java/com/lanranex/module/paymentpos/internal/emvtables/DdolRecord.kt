/*
 * Pairs an integer id with a DDOL string kept as given.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class DdolRecord(
    val id: Int,
    val ddol: String
) {
    override fun toString(): String {
        return "Table03(id=$id, ddol=$ddol)"
    }
}
