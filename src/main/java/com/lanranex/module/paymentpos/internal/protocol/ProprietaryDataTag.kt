/*
 * Holds tag and length widths, a hexadecimal-length flag, and per-kind tag parameters.
 */
package com.lanranex.module.paymentpos.internal.protocol

data class ProprietaryDataTag(val tagLength: Int, val lengthLength: Int,
                              val isLengthHexadecimal: Boolean,
                              val tagTypes: HashMap<TransactionKind, ProprietaryDataTagParameters>)
