/*
 * Runs one-shot timers keyed by a type string, calling the listener's onTimeout with that type
 * when a timer expires. Each timer is a coroutine in AppScopes.scope() that waits forever inside
 * withTimeout until the limit ends the wait. schedule replaces any running timer of the same type,
 * and cancel or cancelAll stops timers before they fire.
 */
package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.internal.settings.LogLevel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class TimeoutManager(
    private val eventsListener: TimeoutListener
) {
    private val jobs = hashMapOf<String, Job>()

    fun schedule(type: String, timeoutSeconds: Int) {
        // Cancelling first keeps at most one live job per type.
        cancel(type)
        val job = AppScopes.scope().launch {
            try {
                // Converts seconds to milliseconds as a Long, e.g. 30 becomes 30000. A zero or
                // negative value times out at once.
                withTimeout(timeoutSeconds * 1000L) {
                    // suspends until the timeout cancels it
                    awaitCancellation()
                }
            } catch (e: TimeoutCancellationException) {
                // This catch has to come before the CancellationException catch, because
                // TimeoutCancellationException is a subtype of it.
                eventsListener.onTimeout(type)
            } catch (_: CancellationException) {
                // cancelled normally, ignore
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "TimeoutHandler error in $type: ${e.message}")
            }
        }
        jobs[type] = job
    }

    fun cancel(type: String) {
        jobs[type]?.cancel()
        jobs.remove(type)
    }

    fun cancelAll() {
        // Iterates over a copy, because cancel removes entries from the map.
        for(entry in jobs.entries.toList()){
            cancel(entry.key)
        }
    }

    interface TimeoutListener {
        fun onTimeout(type: String)
    }
}
