/*
 * Supplies a 17-digit timestamp transaction ID. It reuses the ID saved in paymentpos.txid under
 * the working directory until clearTransactionId deletes that file.
 */
package com.lanranex.module.paymentpos.internal.support

import com.lanranex.module.paymentpos.internal.util.ConversionUtils

internal object TransactionIdStore {
    private val file = FileStore(WorkingDirectory.getUserDirectory() + "/paymentpos.txid")

    fun getTransactionId(isCertMode: Boolean): String {
        var transactionId = ""
        // In certification mode the file is neither read nor written, so each call returns a new
        // ID.
        if (!isCertMode && file.exists()) {
            val fileData = file.readBytes()
            // A file of any other length, such as one with a trailing newline, or one not shaped
            // as yyyyMMddHHmmssSSS, is replaced.
            if (fileData.size == 17) {
                val txId = fileData.decodeToString()
                if (Regex("^([0-9]{4})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])(2[0-3]|[01][0-9])([0-5][0-9])([0-5][0-9])([0-9]{3})$").matches(txId)) {
                    transactionId = txId
                }
            }
        }
        if (transactionId.isEmpty()) {
            transactionId = ConversionUtils.formatDateTime(DateTimes.currentLocalDateTime(), "yyyyMMddHHmmssSSS")
            if (!isCertMode) file.writeText(transactionId)
        }
        return transactionId
    }

    fun clearTransactionId() {
        file.delete()
    }
}
