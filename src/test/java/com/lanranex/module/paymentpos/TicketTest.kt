/*
 * Checks the text tickets that the facade builds from a filled TransactionResult: the commerce
 * ticket and the cardholder copy, for accepted, denied, donation, DCC and refund cases, in English
 * and Spanish. sale gives one base result that each test adjusts with apply, so every case differs
 * from the accepted chip sale only in the fields it sets. Most assertions trim each line through
 * commerce and cardholder, which compares content and order while ignoring the spaces that centre
 * or align text. The first test instead compares one whole ticket character for character. restore
 * sets Spanish back because the language is global library state.
 */
package com.lanranex.module.paymentpos

import kotlinx.datetime.LocalDateTime
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The text tickets of PaymentPOS for each party and result kind, in the current language.
 */
class TicketTest {
    /**
     * Amounts are in minor units: 1250 prints as 12.50 EUR and 50 as 0.50 EUR with this currency.
     */
    private val eur = Currency("EUR", 978, "€", 2, "Euro")

    /** An accepted chip sale with PIN, as a caller fills it. */
    private fun sale() = TransactionResult().apply {
        result = TransactionResultType.ACCEPTED
        type = TransactionType.SALE
        readingType = ReadingType.CHIP
        merchantCode = "123456789"; commerceName = "BAR PEPE"; commerceAddress = "CALLE MAYOR 1"; serialNumber = "T0001"
        datetime = LocalDateTime(2024, 5, 17, 10, 30, 15)
        cardPAN = "4111111111111111"; cardSequenceNumber = "01"; cardAID = "A0000000031010"; cardAIDLabel = "VISA CREDIT"
        transactionNumber = "000123"; amount = 1250; currency = eur
        bankName = "BANCO X"; authorizationCode = "ABC123"; operationNumber = "0042"
        validationMethod = TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY
    }

    /**
     * lines() on text ending in a newline yields a final empty element, which is why tests read
     * the closing label at size - 2 and expect a trailing empty string.
     */
    private fun commerce(r: TransactionResult) = PaymentPOS.generateCommerceTransactionTicketText(r).lines().map { it.trim() }
    private fun cardholder(r: TransactionResult) = PaymentPOS.generateCardholderTransactionTicketText(r).lines().map { it.trim() }

    @AfterEach
    fun restore() {
        PaymentPOS.setLanguage("es-ES")
    }

    @Test
    fun `an accepted sale gives the commerce ticket with its validation and the cardholder copy without`() {
        PaymentPOS.setLanguage("en-GB")
        // trimIndent strips the shared indentation but keeps the inner spaces that centre and
        // right-align text, and the appended newline matches the ticket's final line break.
        val expected = """
            BAR PEPE
            CALLE MAYOR 1
            FUC: 123456789          Ter: T0001
            Date: 17/05/2024    Time: 10:30:15

            VISA CREDIT         A0000000031010
            ************1111                01
            Transaction:                000123

            SALE

                         BANCO X
            Aut: ABC123             Oper: 0042
            AUTHORIZED            Resp.Cod: 00

                        12.50 EUR

                   TRANSACTION WITH PIN
                 SIGNATURE NOT NECESSARY

                   * COMMERCE TICKET *
            """.trimIndent() + "\n"
        assertEquals(expected, PaymentPOS.generateCommerceTransactionTicketText(sale()))

        val copy = cardholder(sale())
        // The validation method lines belong only to the commerce ticket.
        assertFalse(copy.contains("TRANSACTION WITH PIN"))
        assertEquals("* CLIENT COPY *", copy[copy.size - 2])

        PaymentPOS.setLanguage("es-ES")
        val spanish = commerce(sale())
        // The Spanish labels change the spacing of the date line, so the exact trimmed line is
        // checked.
        assertTrue(spanish.containsAll(listOf("VENTA", "OPERACIÓN CON PIN", "Fecha: 17/05/2024   Hora: 10:30:15")))
        assertEquals("* RECIBO COMERCIO *", spanish[spanish.size - 2])
    }

    @Test
    fun `a denied sale gives the commerce its denial and the cardholder no ticket`() {
        PaymentPOS.setLanguage("en-GB")
        val denied = sale().apply { result = TransactionResultType.DENIED; deniedCode = "51"; deniedDescription = "INSUFFICIENT FUNDS" }
        val ticket = commerce(denied)
        // The denial block closes the ticket: the header, then the code and description framed by
        // rules of 34 stars.
        assertEquals(listOf("DENIED OPERATION", "*".repeat(34), "Code: 51", "INSUFFICIENT FUNDS", "*".repeat(34), ""),
            ticket.takeLast(6))
        assertFalse(ticket.contains("AUTHORIZED            Resp.Cod: 00"))
        // A denied sale gives the cardholder an empty string rather than a ticket, and a REVERSAL
        // result gives no commerce ticket either.
        assertEquals("", PaymentPOS.generateCardholderTransactionTicketText(denied))
        assertEquals("", PaymentPOS.generateCommerceTransactionTicketText(sale().apply { type = TransactionType.REVERSAL }))
    }

    @Test
    fun `a donation is appended to both tickets in the current language`() {
        val donation = DonationResult().apply {
            result = TransactionResultType.ACCEPTED; commerceName = "ONG AYUDA"; commerceNumber = "987654321"
            datetime = LocalDateTime(2024, 5, 17, 10, 31, 0); amount = 50; currency = eur
            bankName = "BANCO X"; authorizationCode = "D1"; operationNumber = "0043"
        }
        PaymentPOS.setLanguage("en-GB")
        val accepted = sale().apply { donationResult = donation }
        // Both tickets end with the same eleven lines, which pair the donation's commerce name and
        // number with the sale's terminal serial.
        for (ticket in listOf(commerce(accepted), cardholder(accepted))) {
            assertEquals(listOf("*".repeat(34), "THANK YOU FOR YOUR DONATION", "*".repeat(34), "ONG AYUDA",
                "FUC: 987654321          Ter: T0001", "Date: 17/05/2024    Time: 10:31:00", "BANCO X",
                "Aut: D1                 Oper: 0043", "AUTHORIZED", "0.50 EUR", ""), ticket.takeLast(11))
        }

        PaymentPOS.setLanguage("es-ES")
        // donationResult refers to this same object, so changing it here alters what the next
        // tickets print.
        donation.apply { result = TransactionResultType.DENIED; deniedCode = "05"; deniedDescription = "NO PERMITIDA" }
        assertEquals(listOf("DONACIÓN DENEGADA", "*".repeat(34), "ONG AYUDA"), commerce(accepted).takeLast(10).take(3))
        // The denied donation puts its code and description where AUTHORIZED stood, before the
        // amount.
        assertEquals(listOf("Codigo: 05", "NO PERMITIDA", "0.50 EUR", ""), commerce(accepted).takeLast(4))
    }

    @Test
    fun `a contactless DCC sale with signature prints both amounts, the signature block and the rate`() {
        PaymentPOS.setLanguage("en-GB")
        val dcc = sale().apply {
            readingType = ReadingType.CONTACTLESS_CHIP; isVISAContactless = true
            dccAmount = 1400; dccCurrency = Currency("USD", 840, "$", 2, "US Dollar")
            dccMessage = "RATE 1 EUR = 1.12 USD | MARKUP 3.5%"
            validationMethod = TransactionValidationMethod.REQUEST_SIGNATURE; signatureBitmap = byteArrayOf(1, 2, 3); terminalType = "14"
        }
        val ticket = commerce(dcc)
        // isVISAContactless adds this label line, which sits just before the operation name.
        val at = ticket.indexOf("VISA CONTACTLESS")
        assertEquals(listOf("VISA CONTACTLESS", "", "SALE"), ticket.subList(at, at + 3))
        val dash = "-".repeat(34)
        // The DCC amount comes before the sale amount; the signature block is four empty lines
        // between dashed rules, and the DCC message is split at ' | ' into two lines.
        assertEquals(listOf("TRANSACTION AMOUNT", "14.00 USD", "12.50 EUR", "", "- CARDHOLDER SIGNATURE -", dash,
            "", "", "", "", dash, "", "RATE 1 EUR = 1.12 USD", "MARKUP 3.5%", "", "* COMMERCE TICKET *", ""),
            ticket.takeLast(17))

        val copy = cardholder(dcc)
        // Under REQUEST_SIGNATURE a sale prints the signature block only on the commerce ticket.
        assertFalse(copy.contains("- CARDHOLDER SIGNATURE -"))
        assertEquals(listOf("RATE 1 EUR = 1.12 USD", "MARKUP 3.5%", "", "* CLIENT COPY *", ""), copy.takeLast(5))
    }

    @Test
    fun `a refund swaps the copy labels and puts the commerce signature on the cardholder ticket`() {
        PaymentPOS.setLanguage("en-GB")
        // For a refund the roles swap: the cardholder ticket carries the commerce signature, and
        // the closing labels become COMMERCE COPY and CLIENT TICKET.
        val refund = sale().apply { type = TransactionType.REFUND; validationMethod = TransactionValidationMethod.REQUEST_SIGNATURE }
        val ticket = commerce(refund)
        assertTrue(ticket.contains("REFUND"))
        assertFalse(ticket.contains("- COMMERCE SIGNATURE -"))
        assertEquals("* COMMERCE COPY *", ticket[ticket.size - 2])
        val copy = cardholder(refund)
        // The signature heading sits ten lines from the end, followed by its block and the closing
        // label.
        assertEquals(listOf("- COMMERCE SIGNATURE -", "-".repeat(34)), copy.takeLast(10).take(2))
        assertEquals("* CLIENT TICKET *", copy[copy.size - 2])
    }
}
