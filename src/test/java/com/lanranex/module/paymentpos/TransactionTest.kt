/*
 * Runs every facade operation against the terminal stub and a payment host stub, sharing one
 * initialized library across the class. PER_CLASS lets start and stop be instance methods, so the
 * fixture is built and initialized once. run sets the terminal's card and clears its record of
 * received message codes before each call, and Operation collects what the listener reports. Each
 * test can therefore check both the result and the exact sequence of message codes the terminal
 * saw. Tests that change shared configuration restore it in finally blocks, and facadeRefusals
 * initializes again after terminating so later tests find the library READY.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.batch.TcpIpConnection
import com.lanranex.module.paymentpos.internal.message2.AuthorizationRequest
import com.lanranex.module.paymentpos.internal.message2.AuthorizationResponse
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.datetime.LocalDate
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import stubs.PaymentHostStub
import stubs.TerminalStub
import stubs.TerminalStub.Card

/**
 * The operations of PaymentPOS on the terminal and payment host stand-ins: each operation, the
 * host's denials and silence, the signature (asked of the application or captured by the
 * terminal, or by the application when the terminal took none), the donation, DCC, the
 * contactless soft decline, the swiped card's online PIN, the operation made offline or reversed
 * on the terminal, the card
 * the terminal could not read or was cancelled on, a terminal gone silent, the PUP_1_8_4 layout
 * of the card messages, and the facade's refusals.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TransactionTest {
    private lateinit var fixture: TestTerminal
    /**
     * Started when the class instance is built; start writes its port into DELCO_HOST_PORT.
     */
    private val host = PaymentHostStub()
    /**
     * The date passed to every operation that refers to an earlier one.
     */
    private val date = LocalDate(2026, 12, 1)

    /** The outcome of one operation: its result or error, the messages shown, the signature asked. */
    private class Operation(private val signature: ByteArray? = null) : Events.Transaction {
        // Completed with either a TransactionResult or an Error, whichever callback fires first;
        // later completions are ignored.
        val outcome = CompletableFuture<Any>()
        val messages = CopyOnWriteArrayList<String>()
        val dcc = CopyOnWriteArrayList<String>()
        // Volatile because the callback may run on another thread than the test that reads it.
        @Volatile var signatureAsked = false

        override fun onTransactionRequestSignature(transactionRequestSignatureInformation: TransactionRequestSignatureInformation) {
            signatureAsked = true
            // Answers at once with the bitmap given to the constructor; a null answer leaves the
            // result without a bitmap.
            PaymentPOS.returnTransactionRequestedSignature(signature)
        }
        override fun onTransactionComplete(result: TransactionResult) { outcome.complete(result) }
        override fun onTransactionError(error: Error) { outcome.complete(error) }
        override fun onTransactionDisplayMessage(message: String) { messages.add(message) }
        override fun onTransactionDisplayDCCMessage(message: String) { dcc.add(message) }

        /** Waits for the end and for the library to be READY again. */
        fun end(): Any = outcome.get(20, TimeUnit.SECONDS).also {
            // Waiting for READY keeps the next operation from being refused while this one is
            // still winding down.
            assertTrue(TestTerminal.await { PaymentPOS.getLibraryStatus() == LibraryStatus.READY })
        }
        // A cast to the wrong kind throws ClassCastException, which fails a test that expected the
        // other outcome.
        fun result() = end() as TransactionResult
        fun error() = (end() as Error).code
    }

    @BeforeAll
    fun start() {
        fixture = TestTerminal()
        // Set before initialize so the terminal reports these codes from its first exchange.
        fixture.terminal.manufacturerCode = "80"
        fixture.terminal.modelCode = "08"
        // TestTerminal already reset the configuration and pointed it at the update host; these
        // keys add the payment host.
        PaymentPOS.setExtraConfiguration("DELCO_HOST_IP_1", "127.0.0.1")
        PaymentPOS.setExtraConfiguration("DELCO_HOST_PORT", host.port.toString())
        assertNull(fixture.initialize())
    }

    @AfterAll
    fun stop() {
        fixture.close()
        host.close()
    }

    /** Runs [call] with a new listener, [card] presented on the terminal. */
    private fun run(card: Card? = VISA, signature: ByteArray? = null, call: (Operation) -> Boolean): Operation {
        // A null card leaves the terminal with nothing to read, so the operation waits until a
        // card is set.
        fixture.terminal.card = card
        // Cleared so that received lists only this operation's message codes.
        fixture.terminal.received.clear()
        val operation = Operation(signature)
        // The facade call returns whether it accepted the request; the outcome itself comes later
        // through the listener.
        assertTrue(call(operation))
        return operation
    }

    private fun assertAccepted(result: TransactionResult, type: TransactionType, amount: Long) {
        assertEquals(TransactionResultType.ACCEPTED, result.result)
        assertEquals(type, result.type)
        assertEquals(amount, result.amount)
        // Operation numbers are four digits and authorization codes six characters long.
        assertTrue(result.operationNumber.matches(Regex("[0-9]{4}")), result.operationNumber)
        assertEquals(6, result.authorizationCode.length)
    }

    @Test
    fun saleWithChipAndPin() {
        // CUSTOMER_REFERENCE comes back as the result's reference.
        val sale = run { PaymentPOS.sale(1234, it, hashMapOf("CUSTOMER_REFERENCE" to "REF-1")) }
        val result = sale.result()
        assertAccepted(result, TransactionType.SALE, 1234)
        assertEquals("REF-1", result.reference)
        assertEquals(VISA.pan, result.cardPAN)
        assertEquals(ReadingType.CHIP, result.readingType)
        assertEquals(TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY, result.validationMethod)
        assertEquals("BANCO STUB", result.bankName)
        assertFalse(sale.signatureAsked)
        // A chip sale with PIN passes these three message codes to the terminal, in this order.
        assertEquals(listOf("1000", "0110", "0112"), fixture.terminal.received)
        // The accepted message is shown in whichever language is current, so either text passes.
        assertTrue(TestTerminal.await { sale.messages.any { it == "TRANSACCIÓN ACEPTADA" || it == "TRANSACTION ACCEPTED" } })
    }

    @Test
    fun refundAndCreditNoteReadTheCard() {
        assertAccepted(run { PaymentPOS.refund(500, "0001", "ABC123", date, it) }.result(), TransactionType.REFUND, 500)
        // Refund and credit note both start the terminal exchange with 1001, where a sale starts
        // with 1000, and both report REFUND.
        assertEquals("1001", fixture.terminal.received.first())
        assertAccepted(run { PaymentPOS.creditNote(700, it) }.result(), TransactionType.REFUND, 700)
        assertEquals("1001", fixture.terminal.received.first())
    }

    @Test
    fun preauthorization() {
        assertAccepted(run { PaymentPOS.preauthorization(3000, it) }.result(), TransactionType.PREAUTHORIZATION, 3000)
    }

    @Test
    fun operationsOnAnEarlierOneGoToTheHostAlone() {
        val calls = listOf<Pair<TransactionType, (Operation) -> Boolean>>(
            TransactionType.PREAUTHORIZATION_CONFIRMATION to { PaymentPOS.confirmPreauthorization(2500, "0002", "AB12", date, it) },
            TransactionType.PREAUTHORIZATION_CANCELLATION to { PaymentPOS.cancelPreauthorization("0002", "AB12", date, it) },
            TransactionType.PREAUTHORIZATION_SUBSTITUTION to { PaymentPOS.substitutePreauthorization(2800, "0002", "AB12", date, it) },
            TransactionType.REVERSAL to { PaymentPOS.reversal(1000, "0003", "CD34", date, it) },
            TransactionType.REVERSAL to { PaymentPOS.saleReversal(1000, "0003", "CD34", date, it) },
            TransactionType.REVERSAL to { PaymentPOS.refundReversal(500, "0004", "CD34", date, it) },
            TransactionType.REVERSAL to { PaymentPOS.creditNoteReversal(700, "0005", "CD34", date, it) },
        )
        for ((type, call) in calls) {
            // The default VISA card stays on the terminal, and the empty received list shows that
            // none of these operations read it.
            val result = run(call = call).result()
            assertEquals(TransactionResultType.ACCEPTED, result.result, type.name)
            assertEquals(type, result.type)
            assertTrue(fixture.terminal.received.isEmpty())
        }
    }

    @Test
    fun hostDenialsCarryTheirCode() {
        // The host stub denies this amount with 0116 after the full chip exchange and leaves the
        // authorization code empty.
        val overLimit = run { PaymentPOS.sale(200_000, it) }.result()
        assertEquals(TransactionResultType.DENIED, overLimit.result)
        assertEquals("0116", overLimit.deniedCode)
        assertEquals("", overLimit.authorizationCode)
        assertEquals(listOf("1000", "0110", "0112"), fixture.terminal.received)
        // A swiped card the host denies ends after two message codes, with the denial code 0180.
        val deniedCard = run(Card("5100000000000008", "1230", readMode = "0")) { PaymentPOS.sale(1000, it) }.result()
        assertEquals("0180", deniedCard.deniedCode)
        assertEquals(listOf("1000", "0020"), fixture.terminal.received)
    }

    @Test
    fun silentHostEndsInAnError() {
        // A host stub created with mute = true; its port replaces the shared host's only inside
        // this block.
        PaymentHostStub(mute = true).use { mute ->
            PaymentPOS.setExtraConfiguration("DELCO_HOST_PORT", mute.port.toString())
            try {
                assertEquals(8403, run { PaymentPOS.sale(1000, it) }.error())
            } finally {
                // The fixture and configuration are shared by the class, so the real host port
                // must come back even when the assertion fails.
                PaymentPOS.setExtraConfiguration("DELCO_HOST_PORT", host.port.toString())
            }
        }
        // The terminal exchange went as usual; only the host stayed silent, which gave 8403.
        assertEquals(listOf("1000", "0110", "0112"), fixture.terminal.received)
    }

    @Test
    fun signatureAskedOfTheApplication() {
        val bitmap = byteArrayOf(1, 2, 3)
        // A swiped card takes the signature from the application: the listener is asked and its
        // bitmap lands in the result.
        val signed = run(SWIPED, bitmap) { PaymentPOS.sale(1500, it) }
        val result = signed.result()
        assertTrue(signed.signatureAsked)
        assertEquals(TransactionValidationMethod.REQUEST_SIGNATURE, result.validationMethod)
        assertArrayEquals(bitmap, result.signatureBitmap)
        val unsigned = run(SWIPED, null) { PaymentPOS.sale(1500, it) }
        // With a null answer the sale still ends, with no bitmap in the result.
        assertNull(unsigned.result().signatureBitmap)
        assertTrue(unsigned.signatureAsked)
    }

    @Test
    fun signatureCapturedByTheTerminal() {
        // This card makes the terminal stub capture the signature itself; the bitmap is the bytes
        // of BM followed by the PAN, and it comes with an extra 0111 message.
        val card = Card("4000000000000010", "1230", brand = "3")
        val operation = run(card) { PaymentPOS.sale(1500, it) }
        val result = operation.result()
        assertArrayEquals(("BM" + card.pan).toByteArray(), result.signatureBitmap)
        assertFalse(operation.signatureAsked)
        assertEquals(listOf("1000", "0110", "0112", "0111"), fixture.terminal.received)
    }

    @Test
    fun signatureNotCapturedIsAskedOfTheApplication() {
        val bitmap = byteArrayOf(4, 5)
        // With signs = false the terminal captures nothing, so the application is asked instead.
        val operation = run(Card("4000000000000010", "1230", brand = "3", signs = false), bitmap) { PaymentPOS.sale(1500, it) }
        assertArrayEquals(bitmap, operation.result().signatureBitmap)
        assertTrue(operation.signatureAsked)
    }

    @Test
    fun swipedCardPinGoesOnline() {
        // With this parameter a swiped card's PIN goes online: the host receives the stub's PIN
        // block for the PAN, and the terminal sees 0070 between two 0020 messages.
        val result = run(SWIPED) { PaymentPOS.sale(1500, it, hashMapOf("IS_MAGSTRIPE_PIN_ONLINE_REQUESTED" to "YES")) }.result()
        assertAccepted(result, TransactionType.SALE, 1500)
        assertTrue(result.isPINOnlineRequested)
        assertEquals(TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY, result.validationMethod)
        assertEquals(TerminalStub.pinBlock(SWIPED.pan), host.pinBlocks.last())
        assertEquals(listOf("1000", "0020", "0070", "0020"), fixture.terminal.received)
    }

    @Test
    fun offlineOperationIsRepliedAndAdvised() {
        // copy changes only the flag, so the PAN and the rest match VISA; the offline path uses
        // 0310 and 0330 after 1000.
        val result = run(VISA.copy(offline = true)) { PaymentPOS.sale(1200, it) }.result()
        assertAccepted(result, TransactionType.SALE, 1200)
        assertEquals(VISA.pan, result.cardPAN)
        assertEquals(listOf("1000", "0310", "0330"), fixture.terminal.received)
    }

    @Test
    fun reversalOnTheTerminalReachesTheHost() {
        val operation = run(VISA.copy(reverses = true)) { PaymentPOS.sale(1000, it) }
        // The terminal reverses the sale, so the result is DENIED, and the reversal is forwarded
        // to the host, whose last recorded operation must be 6.
        assertEquals(TransactionResultType.DENIED, operation.result().result)
        assertEquals(6.toByte(), host.operations.last())
        assertTrue(TestTerminal.await { operation.messages.any { it == "TRANSACCIÓN ANULADA" || it == "TRANSACTION REVERSED" } })
    }

    @Test
    fun silentTerminalEndsInAnError() {
        // A terminal that stops answering in the middle of an operation gives 8101, the same code
        // as an unreachable terminal at initialize.
        assertEquals(8101, run(VISA.copy(silent = true)) { PaymentPOS.sale(1000, it) }.error())
    }

    @Test
    fun donationGoesToTheHostAfterTheSale() {
        // Donation settings are global, so DONATIONS_ACTIVE is switched off again in finally.
        PaymentPOS.setExtraConfiguration("DONATIONS_ACTIVE", "1")
        PaymentPOS.setExtraConfiguration("DONATIONS_RULES", "0:100")
        PaymentPOS.setExtraConfiguration("DONATIONS_COMMERCE", "ONG STUB")
        try {
            val result = run { PaymentPOS.sale(1234, it, hashMapOf("DONATION_REQUEST" to "YES")) }.result()
            assertAccepted(result, TransactionType.SALE, 1234)
            assertEquals(TransactionResultType.ACCEPTED, result.donationResult?.result)
            // The expected 66 is 1300 minus 1234, the distance from the sale to the next multiple
            // of 100.
            assertEquals(66L, result.donationResult?.amount)
            assertTrue(result.donationResult!!.operationNumber.matches(Regex("[0-9]{4}")))
            // The donation is authorized by the same bank as the sale.
            assertEquals(result.bankName, result.donationResult?.bankName)
        } finally {
            PaymentPOS.setExtraConfiguration("DONATIONS_ACTIVE", "0")
        }
    }

    @Test
    fun dccAmountFromTheHost() {
        // This PAN makes the host stub offer DCC: the 1000 sale comes back with 1080 in USD and
        // one DCC message shown.
        val operation = run(Card("4761000000000001", "1230")) { PaymentPOS.sale(1000, it) }
        val result = operation.result()
        assertEquals(1080L, result.dccAmount)
        assertEquals("USD", result.dccCurrency?.alpha)
        assertTrue(TestTerminal.await { operation.dcc.size == 1 })
    }

    @Test
    fun contactlessSoftDeclineIsReadAgainAsChip() {
        // With readMode "2" and 6000 the card is read again as chip, seen as a second 0110; at
        // 2000 the contactless read stands.
        val result = run(Card("4000000000000002", "1230", readMode = "2")) { PaymentPOS.sale(6000, it) }.result()
        assertAccepted(result, TransactionType.SALE, 6000)
        assertEquals(ReadingType.CHIP, result.readingType)
        assertEquals(listOf("1000", "0110", "0110", "0112"), fixture.terminal.received)
        val small = run(Card("4000000000000002", "1230", readMode = "2")) { PaymentPOS.sale(2000, it) }.result()
        assertEquals(ReadingType.CONTACTLESS_CHIP, small.readingType)
    }

    @Test
    fun cardNotReadOrCancelledOnTheTerminal() {
        // Read statuses 0000 and 0002 end in different errors, 8003 and 8103.
        assertEquals(8003, run(VISA.copy(readStatus = "0000")) { PaymentPOS.sale(1000, it) }.error())
        assertEquals(8103, run(VISA.copy(readStatus = "0002")) { PaymentPOS.sale(1000, it) }.error())
    }

    @Test
    fun pup184CardMessagesReadTheBlockBetweenTheirDelimiters() {
        // Port 0 is never dialled; the connection only gives the parsers a device.
        val device = TcpIpConnection("pup", "127.0.0.1", 0)
        // pinBlock, acquirerId, errorCode (one hex digit), message: 21 characters
        val block = "0123456789ABCDEF" + "01" + "A" + "00"
        // Both message kinds carry the same block between @ delimiters, followed by the merchant
        // id 01.
        val swiped = AuthorizationResponse(("1000" + "06400000" + "001" + "0" + "1" + "0000" + "0000" +
            "0000" + "0001" + "@" + block + "@" + "01").toByteArray(), SpecificationsVersion.PUP_1_8_4, device)
        val chip = AuthorizationRequest(("0" + "06400000" + "001" + "0" + "1" + "0000" + "0001" + " ".repeat(30) +
            "000001" + "@" + block + "@" + "01" + "2").toByteArray(), SpecificationsVersion.PUP_1_8_4, device)
        assertTrue(swiped.hasPinBlock())
        for (card in listOf(swiped, chip)) {
            assertEquals("0123456789ABCDEF", card.pinBlock)
            assertEquals("01", card.acquirerId)
            // The hex digit A is read as 10.
            assertEquals(10.toShort(), card.errorCode)
            assertEquals("00", card.message)
            assertEquals("01", card.merchantId)
        }
    }

    @Test
    fun facadeRefusals() {
        val listener = Operation()
        // A zero amount is refused synchronously.
        assertFalse(PaymentPOS.sale(0, listener))
        // These differ from the accepted calls only in a three-digit operation number and a
        // one-character authorization code.
        assertFalse(PaymentPOS.refund(100, "123", "ABC123", date, listener))
        assertFalse(PaymentPOS.reversal(100, "0001", "A", date, listener))
        // With no card, this sale stays in progress, so a second sale is refused until the card is
        // set and the first one completes.
        val waiting = run(null) { PaymentPOS.sale(1000, it) }
        assertFalse(PaymentPOS.sale(1000, listener))
        fixture.terminal.card = VISA
        assertEquals(TransactionResultType.ACCEPTED, waiting.result().result)
        // After terminate, operations are refused; initializing again leaves the shared fixture
        // READY for the other tests.
        PaymentPOS.terminate()
        assertFalse(PaymentPOS.sale(1000, listener))
        assertNull(fixture.initialize())
    }

    private companion object {
        val VISA = Card("4000000000000002", "1230")
        val SWIPED = Card("4000000000000002", "1230", readMode = "0")
    }
}
