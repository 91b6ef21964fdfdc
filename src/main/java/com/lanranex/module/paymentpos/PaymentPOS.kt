package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.Events.CardRead
import com.lanranex.module.paymentpos.Events.Initialization
import com.lanranex.module.paymentpos.Events.Log
import com.lanranex.module.paymentpos.Events.Transaction
import com.lanranex.module.paymentpos.internal.dispatch.PaymentPosFacade
import java.util.HashMap
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Payment POS communication module.
 * Using this module you will be able to perform operations with POS (Point of
 * Sale) payment networks easily.
 */
class PaymentPOS {

    companion object {
        /**
         * Manages the initialization, services and other operations with the
         * payment POS.
         */
        private val paymentPOSManager = PaymentPosFacade()

        /**
         * Allows the user to set the environment to be used.
         * @param [environment] Environment that will be used.
         */
        @JvmStatic
        fun setEnvironment(environment: Environment) : Boolean
           = paymentPOSManager.setEnvironment(environment.name)

        /**
         * Allows the user to set the environment to be used.
         * @param environment Environment that will be used.
         */
        @JvmStatic
        fun setEnvironment(environment: String) : Boolean
                = paymentPOSManager.setEnvironment(environment)

        /**
         * Initializes or connects the library with the payment POS.
         * @param device Represents the POS device that will be initialized.
         * @param eventListener The initialization progress report.
         * @param extraParameters Additional parameters to be used during
         * initialization.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun initialize(device: Device,
                       eventListener: Initialization,
                       extraParameters: HashMap<String, String>?)
        : Boolean = paymentPOSManager.initialize(device, eventListener,
            extraParameters)

        /**
         * Initializes or connects the library with the payment POS without
         * extra parameters.
         */
        @JvmStatic
        fun initialize(device: Device, eventListener: Initialization)
        : Boolean = initialize(device, eventListener, null)

        /**
         * Disconnects the payment POS from the library.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun terminate() : Boolean = paymentPOSManager.terminate()

        /**
         * Creates the sale operation with the payment POS.
         * @param amount Transaction amount.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun sale(amount: Long,
                 eventListener: Transaction,
                 extraParameters: HashMap<String, String>?)
        : Boolean = paymentPOSManager.sale(amount, eventListener,
            extraParameters)

        /**
         * Creates the sale operation without extra parameters.
         */
        @JvmStatic
        fun sale(amount: Long, eventListener: Transaction) : Boolean
            = sale(amount, eventListener, null)

        /**
         * Creates a sale reversal operation with the payment POS.
         * @param amount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun saleReversal(amount: Long, operationNumber: String,
                         authorizationCode: String,
                         transactionDate: LocalDate,
                         eventListener: Transaction) : Boolean
            = reversal(amount, operationNumber, authorizationCode,
                transactionDate, eventListener)

        /**
         * Creates the refund operation with the payment POS.
         * @param amount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun refund(amount: Long,
                   operationNumber: String,
                   authorizationCode: String,
                   transactionDate: LocalDate,
                   eventListener: Transaction,
                   extraParameters: HashMap<String, String>?) : Boolean
            = paymentPOSManager.refund(amount, operationNumber,
                authorizationCode, transactionDate, eventListener,
                extraParameters)

        /**
         * Creates the refund operation without extra parameters.
         */
        @JvmStatic
        fun refund(amount: Long,
                   operationNumber: String,
                   authorizationCode: String,
                   transactionDate: LocalDate,
                   eventListener: Transaction) : Boolean
            = refund(amount, operationNumber, authorizationCode,
                transactionDate, eventListener, null)

        /**
         * Creates a refund reversal operation with the payment POS.
         * @param amount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun refundReversal(amount: Long,
                           operationNumber: String,
                           authorizationCode : String,
                           transactionDate: LocalDate,
                           eventListener: Transaction) : Boolean
            = reversal(amount, operationNumber, authorizationCode,
                transactionDate, eventListener)

        /**
         * Creates a credit note operation with the payment POS.
         * @param amount Transaction amount.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun creditNote(amount: Long, eventListener: Transaction,
                       extraParameters: HashMap<String, String>?)
        : Boolean = paymentPOSManager.creditNote(amount, eventListener,
            extraParameters)

        /**
         * Creates a credit note operation without extra parameters.
         */
        @JvmStatic
        fun creditNote(amount: Long, eventListener: Transaction) : Boolean
            = creditNote(amount, eventListener, null)

        /**
         * Creates a credit note reversal operation with the payment POS.
         * @param amount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun creditNoteReversal(amount: Long, operationNumber: String,
                               authorizationCode : String,
                               transactionDate: LocalDate,
                               eventListener: Transaction) : Boolean
            = reversal(amount, operationNumber, authorizationCode,
            transactionDate, eventListener)

        /**
         * Creates a preauthorization operation with the payment POS.
         * @param amount Transaction amount.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun preauthorization(amount: Long, eventListener: Transaction,
                             extraParameters: HashMap<String, String>?)
        : Boolean = paymentPOSManager.preauthorization(amount, eventListener,
            extraParameters)

        /**
         * Creates a preauthorization operation without extra parameters.
         */
        @JvmStatic
        fun preauthorization(amount: Long, eventListener: Transaction)
        : Boolean = preauthorization(amount, eventListener, null)

        /**
         * Creates a preauthorization confirmation operation with the payment
         * POS.
         * @param amount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun confirmPreauthorization(amount: Long,
                                    operationNumber: String,
                                    authorizationCode: String,
                                    transactionDate: LocalDate,
                                    eventListener: Transaction,
                                    extraParameters: HashMap<String, String>?)
            : Boolean
            = paymentPOSManager.preauthorizationConfirmation(amount,
                operationNumber, authorizationCode, transactionDate,
                eventListener, extraParameters)

        /**
         * Creates a preauthorization confirmation operation without extra
         * parameters.
         */
        fun confirmPreauthorization(amount: Long,
                                    operationNumber: String,
                                    authorizationCode: String,
                                    transactionDate: LocalDate,
                                    eventListener: Transaction) : Boolean
            = confirmPreauthorization(amount, operationNumber,
                authorizationCode, transactionDate, eventListener, null)

        /**
         * Creates a cancellation operation for preauthorization with the
         * payment POS.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun cancelPreauthorization(operationNumber: String,
                                   authorizationCode: String,
                                   transactionDate: LocalDate,
                                   eventListener: Transaction,
                                   extraParameters: HashMap<String, String>?)
            : Boolean
            = paymentPOSManager.preauthorizationCancellation(operationNumber,
                authorizationCode, transactionDate, eventListener,
                extraParameters)

        /**
         * Creates a cancellation operation for preauthorization without extra
         * parameters.
         */
        fun cancelPreauthorization(operationNumber: String,
                                   authorizationCode: String,
                                   transactionDate: LocalDate,
                                   eventListener: Transaction) : Boolean
            = cancelPreauthorization(operationNumber, authorizationCode,
                transactionDate, eventListener, null)

        /**
         * Creates a substitution operation for preauthorization with the
         * payment POS.
         * @param newAmount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun substitutePreauthorization(newAmount: Long,
                                       operationNumber: String,
                                       authorizationCode: String,
                                       transactionDate: LocalDate,
                                       eventListener: Transaction,
                                       extraParameters: HashMap<String, String>?)
            : Boolean
            = paymentPOSManager.preauthorizationSubstitution(newAmount,
                operationNumber, authorizationCode, transactionDate,
                eventListener, extraParameters)

        /**
         * Creates a substitution operation for preauthorization without extra
         * parameters.
         */
        fun substitutePreauthorization(newAmount: Long,
                                       operationNumber: String,
                                       authorizationCode: String,
                                       transactionDate: LocalDate,
                                       eventListener: Transaction) : Boolean
            = substitutePreauthorization(newAmount, operationNumber,
                authorizationCode, transactionDate, eventListener, null)

        /**
         * Creates a reversal operation with the payment POS.
         * @param amount Transaction amount.
         * @param operationNumber Previous transaction's operation number.
         * @param authorizationCode Previous transaction's authorization code.
         * @param transactionDate Previous transaction's date.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @param extraParameters Additional parameters to be used when sending
         * a transaction.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun reversal(amount: Long,
                     operationNumber: String,
                     authorizationCode: String,
                     transactionDate: LocalDate,
                     eventListener: Transaction,
                     extraParameters: HashMap<String, String>?)
            : Boolean = paymentPOSManager.reversal(amount,
                operationNumber, authorizationCode, transactionDate,
                eventListener, extraParameters)

        /**
         * Creates a reversal operation without extra parameters.
         */
        fun reversal(amount: Long,
                     operationNumber: String,
                     authorizationCode: String,
                     transactionDate: LocalDate,
                     eventListener: Transaction) : Boolean
            = reversal(amount, operationNumber, authorizationCode,
                transactionDate, eventListener, null)

        /**
         * Creates a card reading operation with the payment POS.
         * @param eventListener Notifies the process of sending the operation to
         * the payment POS.
         * @return true if the request was successful, false if there was an
         * error preventing it from being made.
         */
        @JvmStatic
        fun cardRead(eventListener: CardRead) : Boolean
            = paymentPOSManager.readCard(eventListener)

        /**
         * Returns the cardholder signature requested during a card read or a
         * transaction.
         * @param signatureBitmap Bitmap of the cardholder signature if it has
         * been provided.
         */
        @JvmStatic
        fun returnTransactionRequestedSignature(signatureBitmap: ByteArray?) {
            // The bitmap is forwarded as is, with no null or length check here, so a null, meaning
            // no signature was provided, reaches the manager unchanged. It belongs as the answer
            // to a signature request raised while a card read or transaction is in progress, and
            // the manager call takes no listener of its own.
            paymentPOSManager.sendBytes(signatureBitmap)
        }

        /**
         * Adds a listener to be used in order to read the library log messages.
         * @param listener Event handler.
         */
        @JvmStatic
        fun addLogEventHandler(listener: Log) =
            paymentPOSManager.addLogListener(listener)

        /**
         * Removes the current log listener.
         */
        @JvmStatic
        fun removeLogEventHandler()
            = paymentPOSManager.removeLogListener()

        /**
         * Allows the user to set a specific language to use on the library
         * log messages.
         * @param languageCode Language identification code.
         */
        @JvmStatic
        fun setLanguage(languageCode: String)
            = paymentPOSManager.setLanguage(languageCode)

        /**
         * Resets the library configuration to its default value.
         */
        @JvmStatic
        fun resetConfiguration() = paymentPOSManager.resetConfiguration()

        /**
         * Configures a library property.
         * @param parameter Parameter name.
         * @param value Property value.
         */
        @JvmStatic
        fun setExtraConfiguration(parameter: String, value: String) =
            paymentPOSManager.setParameter(parameter, value)

        /**
         * Obtains library version.
         * @return Library version.
         */
        @JvmStatic
        fun getLibraryVersion(): String = paymentPOSManager.getVersion()

        /**
         * Reports the current library status.
         * @return Current library status.
         */
        @JvmStatic
        fun getLibraryStatus(): LibraryStatus = paymentPOSManager.getStatus()

        /**
         * Obtains the latest connection information about the connection.
         * @return Information response.
         */
        @JvmStatic
        fun getInformation(): Information = paymentPOSManager.getInformation()

        /**
         * Generate a text ticket that will be printed on the commerce.
         * @param transactionResult A transaction response object that will be
         * used in order to generate the ticket.
         * @return Ticket text.
         */
        @JvmStatic
        fun generateCommerceTransactionTicketText(
            transactionResult: TransactionResult
        ): String = paymentPOSManager.getCommerceTicket(transactionResult)

        /**
         * Generate a text ticket that will be printed on the cardholder.
         * @param transactionResult A transaction response object that will be
         * used in order to generate the ticket.
         * @return Ticket text.
         */
        @JvmStatic
        fun generateCardholderTransactionTicketText(
            transactionResult: TransactionResult
        ): String = paymentPOSManager.getCardholderTicket(transactionResult)

        /**
         * Obtains a list of transactions on the commerce within a specific
         * date.
         * @param maxDate If it has a value, the list will contain the
         * transactions up to a specific date.
         * @return Returns a list of transactions.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun getCommerceTransactionsList(maxDate: LocalDateTime?)
        : TransactionList? = paymentPOSManager.
            getTransactionList(maxDate, false)

        /**
         * Obtains a list of transactions on the device within a specific
         * date.
         * @param maxDate If it has a value, the list will contain the
         * transactions up to a specific date.
         * @return Returns a list of transactions.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun getDeviceTransactionsList(maxDate: LocalDateTime?)
        : TransactionList? = paymentPOSManager.
            getTransactionList(maxDate, true)
    }
}
