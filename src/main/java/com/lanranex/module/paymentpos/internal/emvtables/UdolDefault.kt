package com.lanranex.module.paymentpos.internal.emvtables

/**
 * Row of table 11. It is printed as Table11 and compared on both fields.
 */
data class UdolDefault(
    val id: Int,
    val udolDefault: String
) {
    // La representación textual conserva el nombre de la tabla
    override fun toString(): String = "Table11(id=$id, udolDefault=$udolDefault)"
}
