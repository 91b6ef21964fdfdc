package com.lanranex.module.paymentpos.internal.emvtables

/**
 * id is private but still takes part in equals, hashCode and toString.
 */
data class PublicKeyEntry(
    private val id: Int,
    val rid: String,
    val index: String,
    val key: String,
    val exponent: String
) {
    // La representación textual conserva el nombre de la tabla
    override fun toString(): String =
        "TablePK(id=$id, rid=$rid, index=$index, key=$key, exponent=$exponent)"
}
