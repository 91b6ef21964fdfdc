/*
 * Holds one application row as an immutable data class: equality, hashing and copy come from all
 * eleven constructor fields, and everything besides the integer ids stays unparsed text.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class ApplicationParameters(
    val id: Int,
    val table02Id: Int,
    val table03Id: Int,
    val table05Id: Int,
    val table07Id: Int,
    val applicationVersion1: String,
    val applicationVersion2: String,
    val flag: String,
    val label: String,
    val aid: String,
    val flag2: String,

    ) {
    /**
     * Prints as Table01 rather than the class name, and a new field shows in logs only if it is
     * added to this template.
     */
    override fun toString(): String {
        return "Table01(id=$id, table02Id=$table02Id, table03Id=$table03Id, table05Id=$table05Id, table07Id=$table07Id, applicationVersion1=$applicationVersion1, applicationVersion2=$applicationVersion2, flag=$flag, label=$label, aid=$aid, flag2=$flag2)"
    }
}
