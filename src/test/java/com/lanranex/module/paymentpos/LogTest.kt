/*
 * Checks how PaymentPOS forwards internal Logger lines to the log listener set through the facade.
 * Collector records each delivered level and message, and its await polls that list because
 * delivery can happen on another thread. Tests drive the logger directly through Logger.log and
 * Logger.setLevel, or indirectly through resetConfiguration and a failing initialize. restore
 * undoes the shared state: the listener, the internal level, the configuration and any initialized
 * library.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.settings.LogLevel as InternalLogLevel
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The log listener of PaymentPOS: what it receives, the level threshold, its removal, and the
 * certification mode that lowers the threshold to Verbose on initialize.
 */
class LogTest {
    /** Keeps the lines a log listener receives (delivery order is not guaranteed). */
    private class Collector : Events.Log {
        /**
         * Copy-on-write, so the thread delivering log lines can add while the test thread scans.
         */
        val lines = CopyOnWriteArrayList<Pair<LogLevel, String>>()

        override fun onNewMessageLogged(level: LogLevel, message: String) {
            lines.add(level to message)
        }

        /** A line containing [text] received within [millis], null if none arrives. */
        fun await(text: String, millis: Long = 2000): Pair<LogLevel, String>? {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                lines.firstOrNull { it.second.contains(text) }?.let { return it }
                Thread.sleep(10)
            }
            // One last look after the deadline, so a line that arrived during the final sleep is
            // still found.
            return lines.firstOrNull { it.second.contains(text) }
        }
    }

    @AfterEach
    fun restore() {
        PaymentPOS.removeLogEventHandler()
        // Certification mode lowers the internal level, and that level outlives the test unless it
        // is set back here.
        Logger.setLevel(InternalLogLevel.Info)
        PaymentPOS.resetConfiguration()
        PaymentPOS.terminate()
    }

    @Test
    fun `a log listener receives the library lines until it is removed`() {
        val log = Collector()
        PaymentPOS.addLogEventHandler(log)
        PaymentPOS.resetConfiguration()
        // Library lines reach the listener with the public LogLevel that mirrors the internal one.
        assertEquals(LogLevel.Info to "Configuration reseted to default", log.await("reseted"))

        PaymentPOS.removeLogEventHandler()
        // Clearing first means that a later match can only come from a line logged after the
        // removal.
        log.lines.clear()
        PaymentPOS.resetConfiguration()
        // A short 300 ms wait is enough for a check that nothing arrives, and it keeps the test
        // fast.
        assertNull(log.await("reseted", 300))
    }

    @Test
    fun `only lines at or above the set level are delivered, with their public level`() {
        Logger.setLevel(InternalLogLevel.Info)
        val log = Collector()
        PaymentPOS.addLogEventHandler(log)
        // Verbose and Debug sit below Info and are dropped, while Info itself is kept, so the
        // threshold is inclusive.
        Logger.log(InternalLogLevel.Verbose, "below: verbose")
        Logger.log(InternalLogLevel.Debug, "below: debug")
        Logger.log(InternalLogLevel.Info, "at: info")
        Logger.log(InternalLogLevel.Error, "above: error")
        assertEquals(LogLevel.Info to "at: info", log.await("at:"))
        assertEquals(LogLevel.Error to "above: error", log.await("above:"))
        assertNull(log.await("below:", 300))
    }

    @Test
    fun `certification mode turns the verbose log on at initialize`() {
        // Upper-case TRUE leaves the level alone, so no notice arrives within the short wait.
        assertEquals(null, initializeLog("TRUE").await("Log level set to Verbose", 300), "only '1' or 'true' count")
        val log = initializeLog("true")
        // The notice itself is logged at Info, so it passes even under the default threshold.
        assertEquals(LogLevel.Info to "Log level set to Verbose", log.await("Log level set"))
        Logger.log(InternalLogLevel.Verbose, "verbose line")
        // Reaching the listener proves the threshold dropped, because at Info this line would be
        // filtered as in the previous test.
        assertEquals(LogLevel.Verbose to "verbose line", log.await("verbose line"))
    }

    /**
     * Initializes against a closed port with CERTIFICATION_MODE = [mode]; returns once the
     * initialization error has left the library UNINITIALIZED again.
     */
    private fun initializeLog(mode: String): Collector {
        // A port bound and closed at once has nothing listening, so the initialize fails without
        // any terminal.
        val port = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }
        PaymentPOS.setEnvironment(Environment.TEST)
        PaymentPOS.setExtraConfiguration("CERTIFICATION_MODE", mode)
        val log = Collector()
        PaymentPOS.addLogEventHandler(log)
        val failed = CountDownLatch(1)
        // initialize returning true only means the request was taken; the failure arrives later
        // through the listener, hence the latch.
        assertTrue(PaymentPOS.initialize(DeviceTcpip("POS", "127.0.0.1", port), object : Events.Initialization {
            override fun onInitializationComplete() {}
            override fun onInitializationError(error: Error) = failed.countDown()
        }))
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        // The error callback can fire before the status changes back, so the status is polled for
        // up to two seconds.
        val end = System.currentTimeMillis() + 2000
        while (PaymentPOS.getLibraryStatus() != LibraryStatus.UNINITIALIZED && System.currentTimeMillis() < end) {
            Thread.sleep(10)
        }
        assertEquals(LibraryStatus.UNINITIALIZED, PaymentPOS.getLibraryStatus())
        return log
    }
}
