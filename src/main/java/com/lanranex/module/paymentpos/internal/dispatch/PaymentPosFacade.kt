/*
 * Exposes the payment terminal library's public operations and keeps one status value that gates
 * them. Each transaction method validates its inputs, registers the caller's listener with
 * EventDispatcher under the "MODULE" key, builds a string parameter map and hands it to the
 * DeviceProtocol engine that initialize created, setting the status to WORKING. The facade also
 * subscribes itself to initialization, transaction and card-read events under the "INTERNAL" key.
 * Those callbacks move the status back to READY, or to UNINITIALIZED after an initialization
 * error. So initialize must be called, and its completion callback received, before any
 * transaction, card read or history query is accepted, and only one can run at a time.
 */
package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.CardReadData
import com.lanranex.module.paymentpos.Device
import com.lanranex.module.paymentpos.Error
import com.lanranex.module.paymentpos.Events
import com.lanranex.module.paymentpos.Information
import com.lanranex.module.paymentpos.LibraryStatus
import com.lanranex.module.paymentpos.TransactionList
import com.lanranex.module.paymentpos.TransactionRequestSignatureInformation
import com.lanranex.module.paymentpos.TransactionResult
import com.lanranex.module.paymentpos.TransactionResultType
import com.lanranex.module.paymentpos.internal.mappers.CurrencyMapper
import com.lanranex.module.paymentpos.internal.mappers.DeviceMapper
import com.lanranex.module.paymentpos.internal.mappers.DeviceTypeMapper
import com.lanranex.module.paymentpos.internal.mappers.LibraryStatusMapper
import com.lanranex.module.paymentpos.internal.mappers.TransactionListMapper
import com.lanranex.module.paymentpos.internal.mappers.TransactionResultMapper
import com.lanranex.module.paymentpos.internal.api.ApiClient
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.config.DeviceProtocol
import kotlinx.coroutines.runBlocking
import com.lanranex.module.paymentpos.internal.flow.PaymentFlow
import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.framing.PosMessage.MessageFrame
import com.lanranex.module.paymentpos.internal.settings.ConfigKey
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.lanranex.module.paymentpos.internal.settings.Party
import com.lanranex.module.paymentpos.internal.settings.ReadMode
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.settings.Status
import com.lanranex.module.paymentpos.internal.settings.TransactionParameter
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.support.CertificationChecker
import com.lanranex.module.paymentpos.internal.support.DateTimes
import com.lanranex.module.paymentpos.internal.ticket.TextTicket
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

import java.util.HashMap

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Formats [date] with the message frame's date rule, through its companion extension.
 */
private fun MessageFrame.Companion.formatDate(date: LocalDate, format: String): String = date.formatDate(format)

internal class PaymentPosFacade : Events.Initialization,
    Events.Transaction,
    Events.CardRead {
    // Lifecycle status. It is UNINITIALIZED until initialize runs, WORKING while initialization or
    // an operation is in flight, and READY between operations. Every operation checks it, and only
    // the event callbacks below return it to READY.
    private var state = Status.UNINITIALIZED
    // Internal form of the device passed to initialize. It is null before initialization and after
    // terminate, and checkAvailable refuses work while it is null or not enabled.
    private var device: Connection? = null
    // Session engine created by initialize; all transaction, card-read and incoming byte traffic
    // goes through it.
    private var engine: DeviceProtocol? = null

    // Loads stored parameters and subscribes this facade to its own events under the "INTERNAL"
    // key, so status changes happen in the callbacks whatever module listener is registered.
    init {
        ParameterStore.load()
        EventDispatcher.registerInitializationListener("INTERNAL", this)
        EventDispatcher.registerTransactionListener("INTERNAL", this)
        EventDispatcher.registerCardReadListener("INTERNAL", this)
    }

    // Starts a session for device and returns true once the session open has been requested. READY
    // arrives later through onInitializationComplete, while onInitializationError resets the
    // status to UNINITIALIZED. Returns false when already initialized or when the device cannot be
    // mapped.
    fun initialize(
        device: Device,
        eventListener: Events.Initialization,
        aParameters: HashMap<String, String>?
    ): Boolean {
        // The language is applied before the already-initialized check, so a rejected second call
        // still changes it. It is not saved here, unlike setLanguage.
        if (aParameters != null) {
            val languageCode = aParameters.get(ConfigKey.LANGUAGE.name)
            if (languageCode != null) {
                LanguageStrings.setLanguage(languageCode)
            }
        }
        // Certification mode forces verbose logging on every call, including one rejected just
        // below.
        if (CertificationChecker.isCertificationMode()) {
            Logger.setLevel(LogLevel.Verbose)
        }
        if (this.state != Status.UNINITIALIZED) {
            Logger.log(LogLevel.Error, "PaymentPOS already initialized")
            return false
        }
        this.device = DeviceMapper.toInternalDevice(device)
        if (this.device == null) {
            Logger.log(LogLevel.Error, "Incorrect device")
            return false
        }
        // The caller's listener is registered only after both checks pass.
        EventDispatcher.registerInitializationListener("MODULE", eventListener)
        Logger.log(
            LogLevel.Info,
            "Initializing on " + ParameterStore.getEnvironment() + " environment"
        )
        // Status goes to WORKING before openSession, so checkAvailable refuses any call made while
        // the session opens; it becomes READY only through onInitializationComplete.
        this.state = Status.WORKING
        val posManager: DeviceProtocol = PaymentFlow(this.device!!)
        posManager.openSession(aParameters)
        this.engine = posManager
        return true
    }

    // Closes the session only from READY. Returns true without doing anything when never
    // initialized, and false while initialization or an operation is still WORKING.
    fun terminate(): Boolean {
        return if (this.state == Status.READY) {
            this.device = null
            this.engine?.closeSession()

            this.engine = null
            this.state = Status.UNINITIALIZED
            true
        } else if (this.state == Status.UNINITIALIZED) {
            true
        } else {
            Logger.log(LogLevel.Error, "Unable to terminate. Performing another transaction.")
            false
        }
    }

    // Starts a sale. Returns false without contacting the engine when the library is not available
    // or aAmount is zero or negative.
    fun sale(
        aAmount: Long,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkAmount(aAmount)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        // These keys are put after putAll, so they override any entries of the same name supplied
        // in aParameters.
        params.put(TransactionParameter.TRANSACTION_TYPE.name, InternalTransactionType.SALE.name)
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        Logger.log(LogLevel.Info, "Sale with amount of $aAmount")
        this.state = Status.WORKING
        // The outcome arrives later through the registered listeners; the true return only means
        // the request was handed to the engine.
        this.engine?.completeTransaction(params)
        return true
    }

    // Refunds an earlier operation identified by its operation number, authorization code and
    // date, all checked by checkTransactionData before anything is sent.
    fun refund(
        aAmount: Long,
        operationNumber: String,
        authorizationCode: String,
        transactionDate: LocalDate,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkTransactionData(aAmount, operationNumber, authorizationCode)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(TransactionParameter.TRANSACTION_TYPE.name, InternalTransactionType.REFUND.name)
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        params.put(TransactionParameter.OPERATION_NUMBER.name, operationNumber)
        params.put(TransactionParameter.AUTHORIZATION_CODE.name, authorizationCode)
        // Day, month and two-digit year with no separators, giving six characters.
        val dateFormat = "ddMMyy"

        params.put(
            TransactionParameter.TRANSACTION_DATE.name,
            MessageFrame.formatDate(transactionDate, dateFormat)
        )
        Logger.log(LogLevel.Info, "Refund with amount of $aAmount")
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Sends a refund with no reference to an earlier operation. It uses the REFUND type with the
    // STANDARD refund type, fixed operation number and authorization code values, and the current
    // date instead of one supplied by the caller.
    fun creditNote(
        aAmount: Long,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkAmount(aAmount)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(TransactionParameter.TRANSACTION_TYPE.name, InternalTransactionType.REFUND.name)
        params.put(TransactionParameter.REFUND_TYPE.name, ReadMode.STANDARD.name)
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        params.put(TransactionParameter.OPERATION_NUMBER.name, "0000")
        params.put(TransactionParameter.AUTHORIZATION_CODE.name, "AABONO")
        val dateFormat = "ddMMyy"
        // Unlike the other methods that carry a date, this formats the current local date-time
        // through ConversionUtils, using the same six-character pattern.
        val todayDate: LocalDateTime = DateTimes.currentLocalDateTime()
        params.put(
            TransactionParameter.TRANSACTION_DATE.name,
            ConversionUtils.formatDateTime(todayDate, dateFormat)
        )
        Logger.log(LogLevel.Info, "Credit note with amount of $aAmount")
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Reserves aAmount. It uses the same checks and parameter handling as sale, with the
    // PREAUTHORIZATION type.
    fun preauthorization(
        aAmount: Long,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkAmount(aAmount)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(
            TransactionParameter.TRANSACTION_TYPE.name,
            InternalTransactionType.PREAUTHORIZATION.name
        )
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        Logger.log(LogLevel.Info, "Preauthorization with amount of $aAmount")
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Confirms an earlier preauthorization identified by operation number, authorization code and
    // date; aAmount must be positive.
    fun preauthorizationConfirmation(
        aAmount: Long,
        operationNumber: String,
        authorizationCode: String,
        transactionDate: LocalDate,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkTransactionData(aAmount, operationNumber, authorizationCode)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(
            TransactionParameter.TRANSACTION_TYPE.name,
            InternalTransactionType.PREAUTHORIZATION_CONFIRMATION.name
        )
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        params.put(TransactionParameter.OPERATION_NUMBER.name, operationNumber)
        params.put(TransactionParameter.AUTHORIZATION_CODE.name, authorizationCode)
        val dateFormat = "ddMMyy"

        params.put(
            TransactionParameter.TRANSACTION_DATE.name,
            MessageFrame.formatDate(transactionDate, dateFormat)
        )
        Logger.log(LogLevel.Info, "Preauthorization confirm with amount of $aAmount")
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Cancels an earlier preauthorization. It passes a null amount to checkTransactionData, so
    // only availability and the reference formats are checked, and no AMOUNT key is added.
    fun preauthorizationCancellation(
        operationNumber: String,
        authorizationCode: String,
        transactionDate: LocalDate,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkTransactionData(null, operationNumber, authorizationCode)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(
            TransactionParameter.TRANSACTION_TYPE.name,
            InternalTransactionType.PREAUTHORIZATION_CANCELLATION.name
        )
        params.put(TransactionParameter.OPERATION_NUMBER.name, operationNumber)
        params.put(TransactionParameter.AUTHORIZATION_CODE.name, authorizationCode)
        val dateFormat = "ddMMyy"

        params.put(
            TransactionParameter.TRANSACTION_DATE.name,
            MessageFrame.formatDate(transactionDate, dateFormat)
        )
        Logger.log(LogLevel.Info, "Preauthorization cancellation")
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Replaces an earlier preauthorization with a new amount, using the same reference checks as
    // confirmation.
    fun preauthorizationSubstitution(
        aAmount: Long,
        operationNumber: String,
        authorizationCode: String,
        transactionDate: LocalDate,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkTransactionData(aAmount, operationNumber, authorizationCode)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(
            TransactionParameter.TRANSACTION_TYPE.name,
            InternalTransactionType.PREAUTHORIZATION_SUBSTITUTION.name
        )
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        params.put(TransactionParameter.OPERATION_NUMBER.name, operationNumber)
        params.put(TransactionParameter.AUTHORIZATION_CODE.name, authorizationCode)
        val dateFormat = "ddMMyy"

        params.put(
            TransactionParameter.TRANSACTION_DATE.name,
            MessageFrame.formatDate(transactionDate, dateFormat)
        )
        Logger.log(LogLevel.Info, "Preauthorization substitution with amount of $aAmount")
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Reverses an earlier operation. The log line includes the operation number, authorization
    // code and formatted date to identify which operation is reversed.
    fun reversal(
        aAmount: Long,
        operationNumber: String,
        authorizationCode: String,
        transactionDate: LocalDate,
        eventListener: Events.Transaction,
        aParameters: HashMap<String, String>?
    ): Boolean {
        if (!checkTransactionData(aAmount, operationNumber, authorizationCode)) {
            return false
        }
        EventDispatcher.registerTransactionListener("MODULE", eventListener)
        val params = HashMap<String, String>()
        if (aParameters != null) {
            params.putAll(aParameters)
        }
        params.put(TransactionParameter.TRANSACTION_TYPE.name, InternalTransactionType.REVERSAL.name)
        params.put(TransactionParameter.AMOUNT.name, aAmount.toString())
        params.put(TransactionParameter.OPERATION_NUMBER.name, operationNumber)
        params.put(TransactionParameter.AUTHORIZATION_CODE.name, authorizationCode)
        val dateFormat = "ddMMyy"
        params.put(
            TransactionParameter.TRANSACTION_DATE.name,
            MessageFrame.formatDate(transactionDate, dateFormat)
        )
        Logger.log(
            LogLevel.Info, "Reversal of " + operationNumber + "/" + authorizationCode + "/" + params.get(
                TransactionParameter.TRANSACTION_DATE.name
            ) + " with amount of " + aAmount
        )
        this.state = Status.WORKING
        this.engine?.completeTransaction(params)
        return true
    }

    // Starts a card read with no amount. It is gated only by checkAvailable, and the result is
    // delivered to onCardReadComplete or onCardReadError.
    fun readCard(eventListener: Events.CardRead): Boolean {
        if (!checkAvailable()) {
            return false
        }
        EventDispatcher.registerCardReadListener("MODULE", eventListener)
        Logger.log(LogLevel.Info, "Card read")
        this.state = Status.WORKING
        this.engine?.readCard()
        return true
    }

    // Gate for every operation. Returns true only when the library is initialized, an engine
    // exists, the status is READY and the device is present and enabled. The checks run in that
    // order, so the logged reason names the first condition that fails; a call made during a sale,
    // for example, logs the "performing another transaction" error.
    private fun checkAvailable(): Boolean {
        if (this.state == Status.UNINITIALIZED || engine == null) {
            Logger.log(LogLevel.Error, "Library not ready, please initialize it.")
            return false
        }
        if (this.state == Status.WORKING) {
            Logger.log(LogLevel.Error, "Library unavailable, performing another transaction.")
            return false
        }
        if (this.state != Status.READY) {
            Logger.log(LogLevel.Error, "Device is not available yet.")
            return false
        }
        if (this.device == null || !this.device!!.enabled) {
            Logger.log(LogLevel.Error, "Device is not operative.")
            return false
        }
        return true
    }

    // Checks availability first, then the amount. A null amount skips the amount test, as
    // cancellation needs; 0 or any negative value is rejected, and 1 passes.
    private fun checkAmount(aAmount: Long?): Boolean {
        if (!checkAvailable()) {
            return false
        }
        if (aAmount != null && aAmount <= 0) {
            Logger.log(LogLevel.Error, "Incorrect amount.")
            return false
        }
        return true
    }

    // Validates the reference data for operations on an earlier transaction. operationNumber must
    // be exactly four digits: "0042" passes, while "42" and "00421" fail. authorizationCode must
    // be two to six ASCII letters or digits: "A1B2" passes, while "A" and "AB-12" fail.
    private fun checkTransactionData(
        aAmount: Long?,
        operationNumber: String,
        authorizationCode: String
    ): Boolean {
        if (!checkAmount(aAmount)) return false
        if (!Regex("^[0-9]{4}\$").matches(operationNumber)) {
            Logger.log(LogLevel.Error, "Incorrect operation number.")
            return false
        }
        if (!Regex("^[0-9A-Za-z]{2,6}\$").matches(authorizationCode)) {
            Logger.log(LogLevel.Error, "Incorrect authorization code.")
            return false
        }
        return true
    }

    // Switches the parameter environment only while UNINITIALIZED and returns ParameterStore's
    // result. Any exception from the switch is logged and turned into false.
    fun setEnvironment(environment: String): Boolean {
        try {
            Logger.log(LogLevel.Info, "Setting environment to " + environment)
            if (this.state != Status.UNINITIALIZED) {
                Logger.log(
                    LogLevel.Error,
                    "Can't set environment when PaymentPOS is already initialized"
                )
                return false
            }
            return ParameterStore.switchEnvironment(environment)
        } catch (e: Exception) {
            Logger.log(LogLevel.Error, "Can't set specified environment")
            return false
        }
    }

    // Builds a snapshot of status, environment and commerce settings. Device identification fields
    // are filled only while a device is set, so they are not filled after terminate.
    fun getInformation(): Information {
        val libStatus = LibraryStatusMapper.toPublicLibraryStatus(this.state)
        val environment = ParameterStore.getEnvironment()

        val result = Information(
            libStatus,
            environment

        )
        result.commerceName = ParameterStore.getParameter(SettingKey.COMMERCE_NAME)
        result.commerceAddress = ParameterStore.getParameter(SettingKey.COMMERCE_ADDRESS)
        result.commerceNumber = ParameterStore.getParameter(SettingKey.COMMERCE_NUMBER)
        // The stored currency code is parsed as an integer and mapped to the public currency;
        // "978" is used when no value is stored.
        val internalCurrency = InternalCurrency.fromCode(
            ParameterStore.getParameterOrDefault(SettingKey.COMMERCE_CURRENCY, "978").toInt()
        )
        result.commerceCurrency = CurrencyMapper.toPublicCurrency(internalCurrency)
        if (this.device != null) {
            result.deviceType = DeviceTypeMapper.toPublicDeviceType(this.device!!.type)
            result.deviceName = this.device!!.name
            result.deviceSerialNumber = this.device!!.serialNumber
            result.deviceManufacturer = this.device!!.manufacturerCode
            result.deviceManufacturerName = this.device!!.manufacturerName
            result.deviceModel = this.device!!.modelCode
            result.deviceModelName = this.device!!.modelName
            result.deviceSoftwareName = this.device!!.softwareName
            result.deviceSoftwareVersion = this.device!!.softwareVersion
        }
        return result
    }

    fun getStatus(): LibraryStatus {
        return LibraryStatusMapper.toPublicLibraryStatus(this.state)
    }

    // Feeds raw bytes from the device to the engine only while the status is WORKING; bytes that
    // arrive in any other status are dropped.
    fun sendBytes(aBytes: ByteArray?) {
        if (this.state == Status.WORKING) {
            engine?.processMessage(data = aBytes)
        }
    }

    // Queries transaction history through ApiClient after the same availability check a
    // transaction uses. It blocks the calling thread until fetchHistory returns, and returns null
    // when the library is unavailable or no list comes back.
    fun getTransactionList(
        maxDate: LocalDateTime?,
        sameDeviceOnly: Boolean
    ): TransactionList? {
        if (!checkAvailable()) return null
        return runBlocking(EmptyCoroutineContext) {
            // Non-null here because checkAvailable has just returned true.
            val device = device!!
            val gatewayTransactionList = ApiClient.fetchHistory(
                device,
                maxDate = maxDate,
                sameDeviceOnly = sameDeviceOnly
            )
            if (gatewayTransactionList == null) return@runBlocking null

            return@runBlocking TransactionListMapper.toPublicTransactionList(
                gatewayTransactionList
            )
        }
    }

    // Completes the transition started by initialize, which allows operations to run.
    override fun onInitializationComplete() {
        Logger.log(LogLevel.Info, "Initialization complete")
        this.state = Status.READY
    }

    // Returns to UNINITIALIZED so initialize can be called again; the engine and device fields are
    // kept until the next initialize overwrites them.
    override fun onInitializationError(error: Error) {
        Logger.log(LogLevel.Info, "Initialization error (" + error.code + ")")
        this.state = Status.UNINITIALIZED
    }

    // The facade takes no action on signature requests or display messages; its own callbacks only
    // log and update the status.
    override fun onTransactionRequestSignature(transactionRequestSignatureInformation: TransactionRequestSignatureInformation) {
    }

    // Any completion, accepted or denied, returns the status to READY; the when only selects the
    // log text.
    override fun onTransactionComplete(result: TransactionResult) {
        when (result.result) {
            TransactionResultType.DENIED -> {
                Logger.log(
                    LogLevel.Info,
                    "Transaction complete (DENIED - " + result.deniedCode + ")"
                )
            }

            TransactionResultType.ACCEPTED -> {
                Logger.log(LogLevel.Info, "Transaction complete (ACCEPTED)")
            }
        }
        this.state = Status.READY
    }

    // An error also ends the operation, so the library becomes READY for the next one.
    override fun onTransactionError(error: Error) {
        Logger.log(LogLevel.Info, "Transaction error (" + error.code + ")")
        this.state = Status.READY
    }

    override fun onTransactionDisplayMessage(message: String) {
    }

    override fun onTransactionDisplayDCCMessage(message: String) {
    }

    override fun onCardReadDisplayMessage(message: String) {
    }

    // A card read that succeeds or fails likewise returns the status to READY.
    override fun onCardReadComplete(data: CardReadData) {
        Logger.log(LogLevel.Info, "Card read complete")
        this.state = Status.READY
    }

    override fun onCardReadError(error: Error) {
        Logger.log(LogLevel.Info, "Card read error (" + error.code + ")")
        this.state = Status.READY
    }

        // Applies the language and persists it through ParameterStore.save, unlike the language
        // parameter of initialize.
        fun setLanguage(languageCode: String) {
            LanguageStrings.setLanguage(languageCode)
            ParameterStore.save()
        }


        // Reinitializes ParameterStore's environment without checking the current status.
        fun resetConfiguration() {
            ParameterStore.initEnvironment()
            Logger.log(LogLevel.Info, "Configuration reseted to default")
        }

        // Writes a raw key and value into ParameterMap; the key is not validated.
        fun setParameter(parameter: String, value: String) {
            ParameterMap.putValue(parameter, value)
        }

        // The log listener uses the "MODULE" key, and removeLogListener unregisters the listener
        // under that key.
        fun addLogListener(listener: Events.Log) {
            EventDispatcher.registerLogListener("MODULE", listener)
        }

        fun removeLogListener() {
            EventDispatcher.unregisterLogListener("MODULE")
        }

        fun getVersion(): String {
            return AppInfo.version
        }

        // Converts the public result back to its internal form and renders the commerce copy; a
        // null ticket becomes an empty string.
        fun getCommerceTicket(transactionResult: TransactionResult): String {
            val internalResult = TransactionResultMapper.toInternalResult(transactionResult)
            val ticketBuilder = TextTicket(transactionResult = internalResult)
            return ticketBuilder.buildTicket(Party.COMMERCE) ?: ""
        }

        // Works like getCommerceTicket but renders the cardholder copy.
        fun getCardholderTicket(transactionResult: TransactionResult): String {
            val internalResult = TransactionResultMapper.toInternalResult(transactionResult)

            val ticketBuilder = TextTicket(transactionResult = internalResult)
            return ticketBuilder.buildTicket(Party.CARDHOLDER) ?: ""
        }

}
