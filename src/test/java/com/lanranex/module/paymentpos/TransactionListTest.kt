/*
 * Tests the REST transaction history in two layers. withTerminal runs a real initialize with the
 * terminal stub and then calls the facade lists. fetch instead calls ApiClient.fetchHistory
 * directly with a TcpIpConnection filled in by hand, so token renewal and server failures are
 * tested without a terminal. start points API_URL at the RestServerStub before each test, and stop
 * removes any log listener, closes the server and resets the configuration.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.api.ApiClient
import com.lanranex.module.paymentpos.internal.batch.TcpIpConnection
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import stubs.RestServerStub

/**
 * The transaction lists of the REST API, against [RestServerStub]: both lists of an initialized
 * terminal with max_date, serial_number and the Batch timestamp, then (below the facade, on a
 * device set by hand) the renewal of an expired token, once, and the failures that give null.
 */
class TransactionListTest {
    /** The serial number of the terminal stand-in (TerminalStub's default). */
    private val serial = "00000000001"

    /**
     * Builds an accepted history item; only the serial, the time and the amount vary.
     */
    private fun transaction(serialNumber: String, datetime: String, amount: Long) = TransactionResult().apply {
        this.result = TransactionResultType.ACCEPTED
        this.serialNumber = serialNumber
        this.datetime = LocalDateTime.parse(datetime)
        this.amount = amount
    }

    /**
     * Three items, two of them on the terminal's serial, so the device list can be told apart from
     * the commerce list.
     */
    private val server = RestServerStub(listOf(
        transaction(serial, "2026-01-10T10:00:00", 100),
        transaction("B2", "2026-01-11T11:00:00", 200),
        transaction(serial, "2026-01-12T12:00:00", 300),
    ))

    /** The device as initialize leaves it, for the calls made below the facade. */
    private val device = TcpIpConnection("test", "127.0.0.1", 0).apply {
        // The fields an initialize would fill are set by hand, because this device never talks to
        // a terminal.
        serialNumber = serial; manufacturerCode = "01"; modelCode = "02"; softwareName = "SW"; softwareVersion = "1.0"; enabled = true
    }

    private fun fetch(maxDate: String?, sameDeviceOnly: Boolean) =
        runBlocking { ApiClient.fetchHistory(device, maxDate?.let { LocalDateTime.parse(it) }, sameDeviceOnly) }

    @BeforeEach
    fun start() {
        PaymentPOS.setEnvironment(Environment.TEST)
        PaymentPOS.resetConfiguration()
        PaymentPOS.setExtraConfiguration("API_URL", server.url)
    }

    @AfterEach
    fun stop() {
        PaymentPOS.removeLogEventHandler()
        server.close()
        PaymentPOS.resetConfiguration()
    }

    /** Runs [block] with a terminal initialized over TCP and API_URL pointing at [server]. */
    private fun withTerminal(block: (TestTerminal) -> Unit) = TestTerminal().use { t ->
        PaymentPOS.setExtraConfiguration("API_URL", server.url)
        assertNull(t.initialize())
        block(t)
    }

    @Test
    fun `getCommerceTransactionsList returns every transaction up to maxDate`() = withTerminal {
        val all = PaymentPOS.getCommerceTransactionsList(null)!!
        // Items come newest first, and the returned maxDate can be passed back to fetch older
        // items.
        assertEquals(listOf(300L, 200L, 100L), all.transactions!!.map { it.amount })
        assertEquals(LocalDateTime.parse("2026-01-10T10:00:00"), all.maxDate, "the oldest item's date")

        val older = PaymentPOS.getCommerceTransactionsList(LocalDateTime.parse("2026-01-11T11:00:00"))!!
        // maxDate is inclusive: the item dated exactly at the limit is returned.
        assertEquals(listOf(200L, 100L), older.transactions!!.map { it.amount })
        assertEquals(1, server.registrations.get(), "one registration, its token kept for the next call")
    }

    @Test
    fun `getDeviceTransactionsList returns the terminal's own transactions`() = withTerminal { t ->
        val own = PaymentPOS.getDeviceTransactionsList(null)!!
        // Only items carrying the terminal's serial remain, 300 and 100.
        assertEquals(listOf(300L, 100L), own.transactions!!.map { it.amount })
        assertEquals(t.terminal.serialNumber, own.transactions!![0].serialNumber)
        assertEquals(LocalDateTime.parse("2026-01-10T10:00:00"), own.maxDate)
        val registration = server.devices[t.terminal.serialNumber]!!
        // The registration body holds the model the terminal reported as a JSON string, hence the
        // quotes.
        assertEquals("\"46\"", registration["deviceModel"].toString())
    }

    @Test
    fun `an expired token is renewed by registering the device again`() {
        // A token for this serial that has already expired, stored as if left from an earlier
        // session.
        val expired = server.token(serial, -60)
        PaymentPOS.setExtraConfiguration("API_TOKEN", expired)

        assertEquals(3, fetch(null, false)!!.items.size)
        assertEquals(1, server.registrations.get())
        // A successful renewal replaces the stored token.
        assertNotEquals(expired, ParameterStore.getParameter(SettingKey.API_TOKEN))

        // From now on the server issues only expired tokens, so even a renewed token is unusable.
        server.tokenLifetime = -60
        PaymentPOS.setExtraConfiguration("API_TOKEN", expired)
        assertNull(fetch(null, false), "a registration that gives no token in its window fails")
        assertEquals(2, server.registrations.get(), "and is not repeated")
    }

    @Test
    fun `a server that answers an error gives null and a log line`() {
        val errors = CopyOnWriteArrayList<String>()
        PaymentPOS.addLogEventHandler(object : Events.Log {
            override fun onNewMessageLogged(level: LogLevel, message: String) {
                if (level == LogLevel.Error) errors.add(message)
            }
        })
        server.failWith = 500
        // Each failing status yields null and logs one Error line; the count is awaited because
        // log delivery need not be immediate.
        assertNull(fetch(null, false))
        server.failWith = 404
        assertNull(fetch(null, false))
        assertTrue(TestTerminal.await { errors.size == 2 }, "$errors")
    }
}
