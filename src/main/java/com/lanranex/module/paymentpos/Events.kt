package com.lanranex.module.paymentpos

/**
 * Listener interfaces through which the library reports the progress and outcome of its
 * operations. Each operation takes the listener of its kind.
 */
object Events {

    /**
     * Reports the outcome of [PaymentPOS.initialize].
     */
    interface Initialization {
        /**
         * The payment POS is initialized and ready to operate.
         */
        fun onInitializationComplete()

        /**
         * The initialization failed.
         * @param error Cause of the failure.
         */
        fun onInitializationError(error: Error)
    }

    /**
     * Reports the progress and outcome of a transaction.
     */
    interface Transaction {
        /**
         * The payment POS asks for the cardholder signature. Answer it with
         * [PaymentPOS.returnTransactionRequestedSignature].
         * @param transactionRequestSignatureInformation Data of the transaction being signed.
         */
        fun onTransactionRequestSignature(transactionRequestSignatureInformation: TransactionRequestSignatureInformation)

        /**
         * The transaction finished with a result (accepted or denied).
         * @param result Transaction result.
         */
        fun onTransactionComplete(result: TransactionResult)

        /**
         * The transaction could not be completed.
         * @param error Cause of the failure.
         */
        fun onTransactionError(error: Error)

        /**
         * A message to show to the user while the transaction runs.
         * @param message Message text.
         */
        fun onTransactionDisplayMessage(message: String)

        /**
         * A dynamic currency conversion message to show to the user.
         * @param message Message text.
         */
        fun onTransactionDisplayDCCMessage(message: String)
    }

    /**
     * Reports the progress and outcome of a card read.
     */
    interface CardRead {
        /**
         * A message to show to the user while the card is read.
         * @param message Message text.
         */
        fun onCardReadDisplayMessage(message: String)

        /**
         * The card was read.
         * @param data Data read from the card.
         */
        fun onCardReadComplete(data: CardReadData)

        /**
         * The card could not be read.
         * @param error Cause of the failure.
         */
        fun onCardReadError(error: Error)
    }

    /**
     * Receives the library log messages.
     */
    interface Log {
        /**
         * A new message was logged.
         * @param level Level of the message.
         * @param message Message text.
         */
        fun onNewMessageLogged(level: LogLevel, message: String)
    }
}
