/*
 * Drives PaymentPOS.initialize and terminate through TestTerminal, which starts a terminal stub
 * and an update host stub and points the library at them. Each test builds its fixture through
 * start, which records it so stop can close it afterwards. Closing terminates the library and
 * stops both stubs, and resetConfiguration then drops the keys the fixture wrote.
 * TestTerminal.initialize blocks until the listener reports and the status settles, returning null
 * for READY or the reported Error, so each test reads the outcome as a plain value.
 */
package com.lanranex.module.paymentpos

import java.net.InetAddress
import java.net.ServerSocket
import java.time.LocalDateTime
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.UpdateHostStub

/**
 * PaymentPOS.initialize and terminate against the terminal and update host stand-ins: the init
 * exchange over TCP and serial, the updates it applies, the device-change policy and the errors.
 */
class InitializeTest {
    private var fixture: TestTerminal? = null

    /**
     * Passes the files to the update host stub and records the fixture; stop can only close
     * fixtures created through this method.
     */
    private fun start(files: Map<String, ByteArray> = emptyMap()) = TestTerminal(files).also { fixture = it }

    @AfterEach
    fun stop() {
        fixture?.close()
        // Runs after close so the update host port and commerce keys written by TestTerminal do
        // not carry over into the next test.
        PaymentPOS.resetConfiguration()
    }

    @Test
    fun `initialize over TCP brings the terminal into service`() {
        val t = start()
        t.updateHost.date = LocalDateTime.of(2026, 3, 4, 5, 6, 7)
        t.terminal.serialNumber = "SN000012345"
        assertNull(t.initialize())

        val info = PaymentPOS.getInformation()
        assertEquals(LibraryStatus.READY, info.libraryStatus)
        assertEquals("SN000012345", info.deviceSerialNumber)
        assertEquals("01", info.deviceManufacturer)
        assertEquals("46", info.deviceModel)
        assertEquals("STUB POS", info.deviceSoftwareName)
        assertEquals(DeviceType.TCPIP, info.deviceType)
        // The clock string is the host's date as year, month, day, hour, minute and second with no
        // separators, so the date set above must appear digit for digit.
        assertEquals("20260304050607", t.terminal.clock, "the update host's date sets the clock")
        // single() also checks that the update host was greeted exactly once; the greeting starts
        // with the serial number set above and carries the manufacturer and model codes as 01|46.
        assertTrue(t.updateHost.greetings.single().startsWith("ECOTCG#SN000012345#01000000#01|46#FINANPUP#"))
    }

    @Test
    fun `initialize over serial goes through the pseudo-terminal`() {
        val t = start()
        val port = t.terminal.startSerial()
        assertNull(t.initialize(DeviceSerial("POS", port)))
        // No serial number was set, so the stub reports its default, which shows the information
        // came over the serial link.
        assertEquals("00000000001", PaymentPOS.getInformation().deviceSerialNumber)
        assertEquals(DeviceType.SERIAL, PaymentPOS.getInformation().deviceType)
    }

    @Test
    fun `a FILE update delivers the tables and the idle screen to the terminal`() {
        val files = UpdateHostStub.dataFiles()
        val t = start(files)
        assertNull(t.initialize())
        // ISO-8859-1 maps every byte to one character, so the received table bytes can be searched
        // as text whatever they contain.
        val tables = t.terminal.tables.toString(Charsets.ISO_8859_1)
        assertTrue(tables.contains("A00000000392") && tables.contains("C0FFEE0123456789ABCDEF"), tables)
        assertTrue(tables.contains("A0000000031010"), tables)
        assertArrayEquals(files["LOGOIDLE.BMP"], t.terminal.screens["SCREEN.PNG"])
    }

    @Test
    fun `a software update is pushed page by page and ends with the terminal restarting`() {
        // A patterned payload, so the reassembled bytes only match if every page arrived once and
        // in order.
        val app = ByteArray(2500) { (it % 32).toByte() }
        val t = start(mapOf("APP.BIN" to app, "APP.CFG" to "X=1".toByteArray()))
        t.updateHost.software = true
        // After the software is installed, initialize reports code 8105 instead of null; the
        // terminal stub keeps each pushed file under its own index, 1 and 2 here.
        assertEquals(8105, t.initialize()?.code)
        assertArrayEquals(app, t.terminal.software[1]?.toByteArray())
        assertArrayEquals("X=1".toByteArray(), t.terminal.software[2]?.toByteArray())
    }

    @Test
    fun `errors end the initialize and leave the library uninitialized`() {
        val t = start()
        // Binding port 0 takes a free loopback port, and use closes it at once, leaving a port
        // with nothing listening.
        val closed = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(8101, t.initialize(DeviceTcpip("POS", "127.0.0.1", closed))?.code, "no terminal")

        // Each failure leaves the library UNINITIALIZED, which is what lets the next initialize in
        // this test be accepted at all.
        t.updateHost.locked = true
        assertEquals(8210, t.initialize()?.code, "locked by the update host")
        t.updateHost.close()
        assertEquals(8301, t.initialize()?.code, "no update host")
        assertEquals(LibraryStatus.UNINITIALIZED, PaymentPOS.getLibraryStatus())
    }

    @Test
    fun `a changed terminal is refused under the locking policy and taken when changes are allowed`() {
        val t = start()
        assertNull(t.initialize())
        assertTrue(PaymentPOS.terminate())

        t.terminal.serialNumber = "SN000099999"
        val locked = hashMapOf("DEVICE_CHANGE_VALIDATION_TYPE" to "NOT_ALLOW_DEVICE_CHANGE")
        // The first initialize recorded the old serial number; under NOT_ALLOW_DEVICE_CHANGE the
        // new one is refused with 8212.
        assertEquals(8212, t.initialize(parameters = locked)?.code)

        val allowed = hashMapOf("DEVICE_CHANGE_VALIDATION_TYPE" to "ALLOW_DEVICE_CHANGE")
        assertNull(t.initialize(parameters = allowed))
        assertEquals("SN000099999", PaymentPOS.getInformation().deviceSerialNumber)
    }

    @Test
    fun `while initialized a second initialize and setEnvironment are refused, terminate releases`() {
        val t = start()
        assertNull(t.initialize())
        val ignored = object : Events.Initialization {
            override fun onInitializationComplete() {}
            override fun onInitializationError(error: Error) {}
        }
        // Calls the facade directly because TestTerminal.initialize throws on a refused call; the
        // listener only needs to exist.
        assertFalse(PaymentPOS.initialize(t.tcpDevice(), ignored))
        assertFalse(PaymentPOS.setEnvironment(Environment.DEVELOPMENT))
        assertEquals("TEST", PaymentPOS.getInformation().environment)

        assertTrue(PaymentPOS.terminate())
        assertEquals(LibraryStatus.UNINITIALIZED, PaymentPOS.getLibraryStatus())
        // terminate clears the device details as well as the status.
        assertNull(PaymentPOS.getInformation().deviceSerialNumber)
        assertNull(t.initialize(), "a new initialize takes the terminal again")
        assertEquals(LibraryStatus.READY, PaymentPOS.getLibraryStatus())
    }
}
