package com.lanranex.module.paymentpos

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import stubs.TerminalStub
import stubs.UpdateHostStub

/**
 * Test fixture: a terminal and an update host stand-in, and PaymentPOS set up to reach them
 * (environment TEST reset to its defaults, update host keys, commerce name and number).
 * [close] terminates the library and stops both stand-ins.
 */
class TestTerminal(updateFiles: Map<String, ByteArray> = emptyMap()) : AutoCloseable {
    val terminal = TerminalStub()
    val updateHost = UpdateHostStub(files = updateFiles)

    init {
        PaymentPOS.setEnvironment(Environment.TEST)
        PaymentPOS.resetConfiguration()
        PaymentPOS.setExtraConfiguration("UPDATE_HOST_IP_1", "127.0.0.1")
        PaymentPOS.setExtraConfiguration("UPDATE_HOST_PORT", updateHost.port.toString())
        PaymentPOS.setExtraConfiguration("COMMERCE_NAME", "BAR PEPE")
        PaymentPOS.setExtraConfiguration("COMMERCE_NUMBER", "123456789")
    }

    /** The terminal over TCP. */
    fun tcpDevice(): Device = DeviceTcpip("POS", "127.0.0.1", terminal.port)

    /**
     * Initializes [device] and waits for the outcome.
     *
     * @return null when the terminal is in service (status READY), else the error reported
     */
    fun initialize(device: Device = tcpDevice(), parameters: HashMap<String, String>? = null): Error? {
        val outcome = CompletableFuture<Error?>()
        val listener = object : Events.Initialization {
            override fun onInitializationComplete() { outcome.complete(null) }
            override fun onInitializationError(error: Error) { outcome.complete(error) }
        }
        check(PaymentPOS.initialize(device, listener, parameters)) { "initialize refused" }
        val error = outcome.get(15, TimeUnit.SECONDS)
        val status = if (error == null) LibraryStatus.READY else LibraryStatus.UNINITIALIZED
        await { PaymentPOS.getLibraryStatus() == status }
        return error
    }

    override fun close() {
        await { PaymentPOS.getLibraryStatus() != LibraryStatus.WORKING }
        PaymentPOS.terminate()
        terminal.close()
        updateHost.close()
    }

    companion object {
        /** Waits up to [seconds] for [condition]; returns whether it held. */
        fun await(seconds: Int = 5, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + seconds * 1000L
            while (!condition()) {
                if (System.currentTimeMillis() > end) return false
                Thread.sleep(10)
            }
            return true
        }
    }
}
