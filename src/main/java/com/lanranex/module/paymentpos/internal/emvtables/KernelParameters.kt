/*
 * Carries the same eleven fields as ApplicationParameters plus two Table09-style ids, Table10 and
 * Table11 ids and a kernel string, and all sixteen feed the generated equality, hashing and copy.
 */
package com.lanranex.module.paymentpos.internal.emvtables

data class KernelParameters(
    val id: Int,
    val table02Id: Int,
    val table03Id: Int,
    val table05Id: Int,
    val table07Id: Int,
    val table09Id1: Int,
    val table09Id2: Int,
    val table10Id: Int,
    val table11Id: Int,
    val applicationVersion1: String,
    val applicationVersion2: String,
    val flag: String,
    val label: String,
    val aid: String,
    val flag2: String,
    val kernel: String
) {
    /**
     * Prints as Table08 and lists each field by hand, so a new property also needs adding here to
     * appear in logs.
     */
    override fun toString(): String {
        return "Table08(id=$id, table02Id=$table02Id, table03Id=$table03Id, table05Id=$table05Id, table07Id=$table07Id, table09Id1=$table09Id1, table09Id2=$table09Id2, table10Id=$table10Id, table11Id=$table11Id, applicationVersion1=$applicationVersion1, applicationVersion2=$applicationVersion2, flag=$flag, label=$label, aid=$aid, flag2=$flag2, kernel=$kernel)"
    }
}
