/*
 * Pairs an integer id with a bin kept as unvalidated text.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class BinRecord(
    val id: Int,
    val bin: String
) {
    override fun toString(): String {
        return "Table06(id=$id, bin=$bin)"
    }
}
