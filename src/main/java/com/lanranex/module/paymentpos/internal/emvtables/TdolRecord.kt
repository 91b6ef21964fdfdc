/*
 * Pairs an integer id with a TDOL string kept as given.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class TdolRecord(
    val id: Int,
    val tdol: String
) {
    override fun toString(): String {
        return "Table02(id=$id, tdol=$tdol)"
    }
}
