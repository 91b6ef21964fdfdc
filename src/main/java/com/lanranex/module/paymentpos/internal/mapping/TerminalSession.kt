/*
 * Holds mutable card-reading state for one terminal session, with string fields starting empty and
 * the reading type at NONE, plus a static helper that lets blocking callers run coroutine code.
 */
package com.lanranex.module.paymentpos.internal.mapping

import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

internal class TerminalSession {

    var busy: Boolean = false
    internal var readingType = InternalReadingType.NONE
    var token: String  = ""
    var cardBin: String   = ""
    var serviceCode: String = ""
    var track1: String = ""

    /**
     * runSync blocks the calling thread until the block finishes, then returns its result or
     * rethrows what it threw.
     */
    companion object {
        /**
         * Ejecuta [block] en el contexto indicado, bloqueando el hilo actual
         * hasta obtener su resultado.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun <T> runSync(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
            runBlocking(context) { block() }
    }
}
