/*
 * Wraps one java.io.File by name. Writes replace the whole contents, a relative name resolves
 * against the working directory, and delete ignores failure.
 */
package com.lanranex.module.paymentpos.internal.support

import java.io.File

internal class FileStore(private val filename: String) {
    private val file = File(filename)

    fun exists(): Boolean {
        return file.exists()
    }

    fun readBytes(): ByteArray {
        return file.readBytes()
    }

    fun writeBytes(data: ByteArray) {
        return file.writeBytes(data)
    }

    fun delete() {
        file.delete()
    }

    fun writeText(data: String) {
        return file.writeText(data)
    }
}
