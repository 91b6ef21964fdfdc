package com.lanranex.module.paymentpos.internal.dispatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The coroutine scope of the library, alive as long as the process. It runs on the default
 * dispatcher under a SupervisorJob, so a coroutine that fails (a listener that throws, a timer)
 * does not cancel the scope or its other coroutines.
 */
internal object AppScopes {
    private val libraryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun scope(): CoroutineScope = libraryScope
}
