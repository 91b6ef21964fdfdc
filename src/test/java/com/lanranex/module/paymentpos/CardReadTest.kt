package com.lanranex.module.paymentpos

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.TerminalStub.Card

/**
 * PaymentPOS.cardRead against the terminal stand-in: the card data and reading type, the read
 * the terminal could not make or was cancelled on it, and the facade's refusals.
 */
class CardReadTest {
    private var fixture: TestTerminal? = null

    /** The outcome of one card read: its data or its error, and the messages shown. */
    private class Reader : Events.CardRead {
        /**
         * Completes with either CardReadData or Error, so result() returns Any and callers cast
         * it; a later completion is ignored.
         */
        val outcome = CompletableFuture<Any>()
        val messages = ArrayList<String>()

        /**
         * The lock guards the list in case callbacks arrive on another thread.
         */
        override fun onCardReadDisplayMessage(message: String) { synchronized(messages) { messages.add(message) } }
        override fun onCardReadComplete(data: CardReadData) { outcome.complete(data) }
        override fun onCardReadError(error: Error) { outcome.complete(error) }

        /**
         * Throws a TimeoutException after 10 seconds, which fails the test instead of letting it
         * hang.
         */
        fun result(): Any = outcome.get(10, TimeUnit.SECONDS)
    }

    /** Starts the stand-ins and initializes the library on them. */
    private fun ready(): TestTerminal {
        val t = TestTerminal().also { fixture = it }
        assertNull(t.initialize())
        return t
    }

    /** Reads the card the terminal is given and waits until the library is READY again. */
    private fun read(t: TestTerminal, card: Card?): Any {
        t.terminal.card = card
        val reader = Reader()
        assertTrue(PaymentPOS.cardRead(reader))
        val result = reader.result()
        // Without this wait, the next cardRead could be refused as busy.
        assertTrue(TestTerminal.await { PaymentPOS.getLibraryStatus() == LibraryStatus.READY })
        return result
    }

    @AfterEach
    fun stop() {
        fixture?.close()
        PaymentPOS.resetConfiguration()
    }

    @Test
    fun `card read returns the data and reading type of each card`() {
        val t = ready()
        val chip = read(t, Card("4000000000000002", "1230", readMode = "1")) as CardReadData
        assertEquals(ReadingType.CHIP, chip.readingType)
        assertEquals("400000", chip.cardBIN)
        assertEquals("4000000000000002=1230", chip.track2)
        assertFalse(chip.expiredCard)

        val contactless = read(t, Card("5400000000000005", "0120", readMode = "2")) as CardReadData
        assertEquals(ReadingType.CONTACTLESS_CHIP, contactless.readingType)
        assertEquals("540000", contactless.cardBIN)
        assertEquals("5400000000000005=0120", contactless.track2)
        // track2 is the PAN, "=", then the expiry as given; "0120" counts as expired, while "1230"
        // above does not.
        assertTrue(contactless.expiredCard, "expired in 2020")
        // filter and distinct check that both codes were received, in this order of first
        // appearance, however many times each was sent.
        assertEquals(listOf("1001", "0210"), t.terminal.received.filter { it == "1001" || it == "0210" }.distinct())
    }

    @Test
    fun `a card the terminal cannot read or a read cancelled on it ends in its error`() {
        val t = ready()
        // 8003 is ErrorCode.INVALID_CARD for read status "0000"; 8103 is
        // DEVICE_OPERATION_CANCELLED for "0002".
        assertEquals(8003, (read(t, Card("4000000000000002", "1230", readStatus = "0000")) as Error).code)
        assertEquals(8103, (read(t, Card("4000000000000002", "1230", readStatus = "0002")) as Error).code)
    }

    @Test
    fun `card read is refused while not initialized or busy`() {
        assertFalse(PaymentPOS.cardRead(Reader()), "not initialized")

        val t = ready()
        // With no card, the first read stays pending, so the second call finds the library busy;
        // setting a card afterwards lets the first read finish.
        t.terminal.card = null
        val first = Reader()
        assertTrue(PaymentPOS.cardRead(first))
        assertFalse(PaymentPOS.cardRead(Reader()), "busy")
        t.terminal.card = Card("4000000000000002", "1230")
        assertTrue(first.result() is CardReadData)
    }
}
