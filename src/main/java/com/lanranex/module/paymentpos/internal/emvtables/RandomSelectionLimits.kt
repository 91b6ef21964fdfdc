/*
 * Holds a terminal limit plus a random selection limit, percentage and maximum, all kept as
 * strings without parsing here.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class RandomSelectionLimits(
    val id: Int,
    val terminalLimit: String,
    val randomLimit: String,
    val randomPercentage: String,
    val randomMaximum: String
) {
    /**
     * Prints as Table07.
     */
    override fun toString(): String {
        return "Table07(id=$id, terminalLimit=$terminalLimit, randomLimit=$randomLimit, randomPercentage=$randomPercentage, randomMaximum=$randomMaximum)"
    }
}
