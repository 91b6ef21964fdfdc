/*
 * Returns the JVM's user.dir property, the process working directory.
 */
package com.lanranex.module.paymentpos.internal.support

internal object WorkingDirectory {
    fun getUserDirectory(): String {
        return System.getProperty("user.dir")
    }
}
