/*
 * Delivers terminal events (initialization, transaction, log and card-read) to listeners that
 * callers register under string keys, one HashMap per event kind. Each notify method walks its own
 * map and launches one coroutine per listener on AppScopes.scope(); inside that coroutine the
 * internal value is converted to its public form by a mapper and the callback runs. Calls to
 * register must come before a notify for that listener to receive the event. Only log listeners
 * have an unregister method.
 */
package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.Events
import com.lanranex.module.paymentpos.internal.mappers.CardReadDataMapper
import com.lanranex.module.paymentpos.internal.mappers.ErrorMapper
import com.lanranex.module.paymentpos.internal.mappers.LogLevelMapper
import com.lanranex.module.paymentpos.internal.mappers.TransactionRequestSignatureInformationMapper
import com.lanranex.module.paymentpos.internal.mappers.TransactionResultMapper
import com.lanranex.module.paymentpos.internal.batch.InternalTransactionRequest
import com.lanranex.module.paymentpos.internal.batch.InternalTransactionResult
import com.lanranex.module.paymentpos.internal.mapping.TerminalSession
import com.lanranex.module.paymentpos.internal.settings.ErrorCode
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import kotlinx.coroutines.launch

internal object EventDispatcher {


    /**
     * Keys are chosen by callers. Registering an existing key replaces its listener, so each key
     * holds at most one listener per event kind. Registering "a" twice leaves one entry and one
     * callback per event.
     */
    private val initializationListeners = HashMap<String, Events.Initialization>()
    private val transactionListeners = HashMap<String, Events.Transaction>()
    private val logListeners = HashMap<String, Events.Log>()
    private val cardReadListeners = HashMap<String, Events.CardRead>()

    @JvmStatic
    fun registerInitializationListener(key: String, eventListener: Events.Initialization) {
        initializationListeners[key] = eventListener
    }

    @JvmStatic
    fun notifyInitializationComplete() {
        // HashMap iteration order is unspecified, so listeners are not launched in registration
        // order. Each runs in its own coroutine, so their relative timing also depends on the
        // scope, and this method returns without waiting for any callback.
        for ((key, listener) in initializationListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onInitializationComplete()
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onInitializationComplete to $key")
            }
        }
    }

    @JvmStatic
    fun notifyInitializationError(error: ErrorCode) {
        for ((key, listener) in initializationListeners) {
            try {
                AppScopes.scope().launch {
                    // The error code is mapped inside each coroutine, so the mapper runs once per
                    // listener. With three listeners, toPublicError is called three times.
                    listener.onInitializationError(ErrorMapper.toPublicError(error))
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onInitializationError to $key")
            }
        }
    }


    @JvmStatic
    fun registerTransactionListener(key: String, eventListener: Events.Transaction) {
        transactionListeners[key] = eventListener
    }

    @JvmStatic
    fun notifyTransactionSignatureRequest(transactionRequestSignatureInformation: InternalTransactionRequest) {
        // The internal request is handed to the mapper only inside each launched coroutine. The
        // same instance is therefore read by every listener's coroutine, possibly after this
        // method has returned.
        for ((key, listener) in transactionListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onTransactionRequestSignature(
                        TransactionRequestSignatureInformationMapper.toPublicTransactionRequestSignatureInformation(
                            transactionRequestSignatureInformation
                        )
                    )
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onTransactionRequestSignature to $key")
            }
        }
    }

    @JvmStatic
    fun notifyTransactionComplete(result: InternalTransactionResult) {
        for ((key, listener) in transactionListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onTransactionComplete(
                        TransactionResultMapper.toPublicResult(result)
                    )
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onTransactionComplete to $key")
            }
        }
    }

    @JvmStatic
    fun notifyTransactionError(error: ErrorCode) {
        // Transaction errors reach only transaction listeners. Initialization and card-read errors
        // use their own maps, so a listener registered in one map does not see events from the
        // others.
        for ((key, listener) in transactionListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onTransactionError(ErrorMapper.toPublicError(error))
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onTransactionError to $key")
            }
        }
    }

    @JvmStatic
    fun notifyTransactionDisplayMessage(message: String) {
        for ((key, listener) in transactionListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onTransactionDisplayMessage(message)
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onTransactionDisplayMessage to $key")
            }
        }
    }

    /**
     * This has the same shape as notifyTransactionDisplayMessage, but it invokes
     * onTransactionDisplayDCCMessage on the same transaction listeners.
     */
    @JvmStatic
    fun notifyTransactionDccMessage(message: String) {
        for ((key, listener) in transactionListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onTransactionDisplayDCCMessage(message)
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onTransactionDisplayDCCMessage to $key")
            }
        }
    }

    @JvmStatic
    fun registerLogListener(key: String, eventListener: Events.Log) {
        logListeners[key] = eventListener
    }

    @JvmStatic
    fun unregisterLogListener(key: String) {
        // Removing a key that was never registered leaves the map unchanged.
        logListeners.remove(key)
    }

    @JvmStatic
    fun notifyLogMessage(level: LogLevel, message: String) {
        // Unlike the other notify methods, there is no try/catch here. Any exception from
        // AppScopes.scope() or launch propagates to the caller and skips the listeners not yet
        // reached.
        for ((_, listener) in logListeners) {
            AppScopes.scope().launch {
                // The level is converted with LogLevelMapper inside the coroutine. The message
                // string is passed through unchanged.
                listener.onNewMessageLogged(LogLevelMapper.toPublicLogLevel(level), message)
            }
        }
    }

    @JvmStatic
    fun registerCardReadListener(key: String, eventListener: Events.CardRead) {
        cardReadListeners[key] = eventListener
    }

    @JvmStatic
    fun notifyCardReadComplete(cardReadData: TerminalSession) {
        // When no card-read listener is registered, the loop does nothing and the event is
        // dropped.
        for ((key, listener) in cardReadListeners) {
            try {
                AppScopes.scope().launch {
                    // The TerminalSession is mapped separately for each listener. Each listener
                    // receives its own mapper result rather than a shared one.
                    listener.onCardReadComplete(
                        CardReadDataMapper.toPublicCardReadData(cardReadData)
                    )
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onCardReadComplete to $key")
            }
        }
    }

    @JvmStatic
    fun notifyCardReadError(error: ErrorCode) {
        for ((key, listener) in cardReadListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onCardReadError(ErrorMapper.toPublicError(error))
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onCardReadError to $key")
            }
        }
    }

    @JvmStatic
    fun notifyCardReadDisplayMessage(message: String) {
        // Display messages are passed to card-read listeners as raw strings without mapping.
        for ((key, listener) in cardReadListeners) {
            try {
                AppScopes.scope().launch {
                    listener.onCardReadDisplayMessage(message)
                }
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Unable to send event onCardReadDisplayMessage to $key")
            }
        }
    }


}
