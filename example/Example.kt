package example

import com.lanranex.module.paymentpos.CardReadData
import com.lanranex.module.paymentpos.DeviceTcpip
import com.lanranex.module.paymentpos.Environment
import com.lanranex.module.paymentpos.Error
import com.lanranex.module.paymentpos.Events
import com.lanranex.module.paymentpos.LibraryStatus
import com.lanranex.module.paymentpos.LogLevel
import com.lanranex.module.paymentpos.PaymentPOS
import com.lanranex.module.paymentpos.TransactionRequestSignatureInformation
import com.lanranex.module.paymentpos.TransactionResult
import com.lanranex.module.paymentpos.TransactionResultType
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.datetime.LocalDateTime
import stubs.PaymentHostStub
import stubs.RestServerStub
import stubs.TerminalStub
import stubs.UpdateHostStub

/**
 * A short run of the library through its public calls, against the stand-ins of stubs/ on
 * 127.0.0.1: initialize a terminal over TCP, make a sale and print both tickets, read a card,
 * list the commerce transactions and terminate, printing each event received.
 *
 * Run it with `mvn -q -B test-compile exec:java` (pom.xml names this class and the test class path).
 * It exits with 0 when every step gave its result, else with 1.
 */
fun main() {
    val terminal = TerminalStub()
    val updateHost = UpdateHostStub()
    val paymentHost = PaymentHostStub()
    val restServer = RestServerStub(listOf(earlierSale(terminal.serialNumber)))
    val done = try {
        run(terminal, updateHost, paymentHost, restServer)
    } catch (e: Exception) {
        println("Example failed: $e")
        false
    } finally {
        PaymentPOS.terminate()
        listOf(terminal, updateHost, paymentHost, restServer).forEach { it.close() }
    }
    exitProcess(if (done) 0 else 1)
}

/**
 * The steps of the example.
 *
 * @return true when each step gave its result
 */
private fun run(terminal: TerminalStub, updateHost: UpdateHostStub, paymentHost: PaymentHostStub, restServer: RestServerStub): Boolean {
    println("PaymentPOS ${PaymentPOS.getLibraryVersion()}")
    PaymentPOS.setEnvironment(Environment.TEST)
    PaymentPOS.resetConfiguration()
    PaymentPOS.setLanguage("en-GB")
    PaymentPOS.setExtraConfiguration("UPDATE_HOST_IP_1", "127.0.0.1")
    PaymentPOS.setExtraConfiguration("UPDATE_HOST_PORT", updateHost.port.toString())
    PaymentPOS.setExtraConfiguration("DELCO_HOST_IP_1", "127.0.0.1")
    PaymentPOS.setExtraConfiguration("DELCO_HOST_PORT", paymentHost.port.toString())
    PaymentPOS.setExtraConfiguration("API_URL", restServer.url)
    PaymentPOS.setExtraConfiguration("COMMERCE_NAME", "BAR PEPE")
    PaymentPOS.setExtraConfiguration("COMMERCE_NUMBER", "123456789")
    PaymentPOS.addLogEventHandler(object : Events.Log {
        override fun onNewMessageLogged(level: LogLevel, message: String) = println("  log $level: $message")
    })

    // Initialize the terminal over TCP.
    val initialized = CompletableFuture<Error?>()
    PaymentPOS.initialize(DeviceTcpip("POS", "127.0.0.1", terminal.port), object : Events.Initialization {
        override fun onInitializationComplete() {
            println("onInitializationComplete")
            initialized.complete(null)
        }

        override fun onInitializationError(error: Error) {
            println("onInitializationError ${error.code} ${error.message}")
            initialized.complete(error)
        }
    })
    if (initialized.get(30, TimeUnit.SECONDS) != null || !awaitReady()) return false
    val information = PaymentPOS.getInformation()
    println("Terminal ${information.deviceSerialNumber} ${information.deviceName}, status ${information.libraryStatus}")

    // A sale of 12.50 with a chip card, and its tickets.
    terminal.card = TerminalStub.Card("4000000000000002", "1230")
    val sold = CompletableFuture<TransactionResult?>()
    PaymentPOS.sale(1250, object : Events.Transaction {
        override fun onTransactionDisplayMessage(message: String) = println("onTransactionDisplayMessage $message")

        override fun onTransactionDisplayDCCMessage(message: String) = println("onTransactionDisplayDCCMessage $message")

        override fun onTransactionRequestSignature(transactionRequestSignatureInformation: TransactionRequestSignatureInformation) {
            println("onTransactionRequestSignature: none given")
            PaymentPOS.returnTransactionRequestedSignature(null)
        }

        override fun onTransactionComplete(result: TransactionResult) {
            println("onTransactionComplete ${result.result} ${result.amount} op ${result.operationNumber} aut ${result.authorizationCode}")
            sold.complete(result)
        }

        override fun onTransactionError(error: Error) {
            println("onTransactionError ${error.code} ${error.message}")
            sold.complete(null)
        }
    })
    val sale = sold.get(30, TimeUnit.SECONDS)
    if (sale == null || sale.result != TransactionResultType.ACCEPTED || !awaitReady()) return false
    println("Commerce ticket:\n" + PaymentPOS.generateCommerceTransactionTicketText(sale))
    println("Cardholder ticket:\n" + PaymentPOS.generateCardholderTransactionTicketText(sale))

    // A card read of a contactless card.
    terminal.card = TerminalStub.Card("5400000000000005", "0429", readMode = "2")
    val read = CompletableFuture<CardReadData?>()
    PaymentPOS.cardRead(object : Events.CardRead {
        override fun onCardReadDisplayMessage(message: String) = println("onCardReadDisplayMessage $message")

        override fun onCardReadComplete(data: CardReadData) {
            println("onCardReadComplete ${data.readingType} BIN ${data.cardBIN} expired ${data.expiredCard}")
            read.complete(data)
        }

        override fun onCardReadError(error: Error) {
            println("onCardReadError ${error.code} ${error.message}")
            read.complete(null)
        }
    })
    if (read.get(30, TimeUnit.SECONDS) == null || !awaitReady()) return false

    // The commerce transactions the API holds.
    val list = PaymentPOS.getCommerceTransactionsList(null) ?: return false
    println("Commerce transactions up to ${list.maxDate}:")
    list.transactions?.forEach { println("  ${it.datetime} ${it.serialNumber} ${it.type} ${it.result} ${it.amount}") }

    println("terminate: ${PaymentPOS.terminate()}, status ${PaymentPOS.getLibraryStatus()}")
    return PaymentPOS.getLibraryStatus() == LibraryStatus.UNINITIALIZED
}

/** Waits until the library is READY again after an operation; false after 10 s. */
private fun awaitReady(): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (PaymentPOS.getLibraryStatus() != LibraryStatus.READY) {
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(10)
    }
    return true
}

/** A sale of the day before, as the API holds it for the commerce. */
private fun earlierSale(serialNumber: String) = TransactionResult().apply {
    result = TransactionResultType.ACCEPTED
    this.serialNumber = serialNumber
    merchantCode = "123456789"
    datetime = LocalDateTime(2026, 1, 10, 10, 0, 0)
    amount = 990
    authorizationCode = "A00001"
    operationNumber = "0001"
}
