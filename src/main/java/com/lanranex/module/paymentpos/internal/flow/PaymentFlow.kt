package com.lanranex.module.paymentpos.internal.flow

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.builder.EmvConfigLoader
import com.lanranex.module.paymentpos.internal.builder.FilePager
import com.lanranex.module.paymentpos.internal.builder.IdleScreen
import com.lanranex.module.paymentpos.internal.builder.MessageBuilder
import com.lanranex.module.paymentpos.internal.config.DeviceProtocol
import com.lanranex.module.paymentpos.internal.connection.ConnectionState
import com.lanranex.module.paymentpos.internal.dispatch.AppInfo
import com.lanranex.module.paymentpos.internal.dispatch.AppScopes
import com.lanranex.module.paymentpos.internal.dispatch.DeviceCatalog
import com.lanranex.module.paymentpos.internal.dispatch.EventDispatcher
import com.lanranex.module.paymentpos.internal.dispatch.Logger
import com.lanranex.module.paymentpos.internal.extras.UpdateResultLock
import com.lanranex.module.paymentpos.internal.extras.UpdateFilesResult
import com.lanranex.module.paymentpos.internal.extras.UpdateResultDatetime
import com.lanranex.module.paymentpos.internal.extras.UpdateResultError
import com.lanranex.module.paymentpos.internal.field.FieldMessage
import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.hostupdate.HostUpdateSession
import com.lanranex.module.paymentpos.internal.message2.FinancialRequest
import com.lanranex.module.paymentpos.internal.message2.Message
import com.lanranex.module.paymentpos.internal.message2.Message1011
import com.lanranex.module.paymentpos.internal.message2.Message3010
import com.lanranex.module.paymentpos.internal.message2.Message4011
import com.lanranex.module.paymentpos.internal.message2.Message4012
import com.lanranex.module.paymentpos.internal.message2.Message4910
import com.lanranex.module.paymentpos.internal.message2.StatusMessage as Message4013
import com.lanranex.module.paymentpos.internal.message2.TransactionResponse
import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.messages.SpanishMessages
import com.lanranex.module.paymentpos.internal.messages2.AcceptanceResponse
import com.lanranex.module.paymentpos.internal.messages2.DataMessage
import com.lanranex.module.paymentpos.internal.messages2.DateTimeMessage
import com.lanranex.module.paymentpos.internal.messages2.DeviceInfoMessage
import com.lanranex.module.paymentpos.internal.messages2.FileTransferMessage
import com.lanranex.module.paymentpos.internal.messages2.PaymentMessage
import com.lanranex.module.paymentpos.internal.messages2.StatusMessage
import com.lanranex.module.paymentpos.internal.messages2.VersionMessage
import com.lanranex.module.paymentpos.internal.protocol.CardReadMode
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.settings.Backend
import com.lanranex.module.paymentpos.internal.settings.ConfigKey
import com.lanranex.module.paymentpos.internal.settings.ErrorCode
import com.lanranex.module.paymentpos.internal.settings.InternalReadingType
import com.lanranex.module.paymentpos.internal.settings.LogLevel
import com.lanranex.module.paymentpos.internal.support.DeviceSerialHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import com.lanranex.module.paymentpos.internal.builder.DonationFee
import com.lanranex.module.paymentpos.internal.builder.TapPolicy
import com.lanranex.module.paymentpos.internal.checksum.HostClient
import com.lanranex.module.paymentpos.internal.decision.DecisionStatus
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.message.ConfigMessage
import com.lanranex.module.paymentpos.internal.message2.AdviceRequest
import com.lanranex.module.paymentpos.internal.message2.AuthorizationAdvice
import com.lanranex.module.paymentpos.internal.message2.AuthorizationRequest
import com.lanranex.module.paymentpos.internal.message2.AuthorizationResponse
import com.lanranex.module.paymentpos.internal.message2.DataRequest
import com.lanranex.module.paymentpos.internal.message2.InputResultMessage
import com.lanranex.module.paymentpos.internal.message2.LoginRequest
import com.lanranex.module.paymentpos.internal.message2.Message1010
import com.lanranex.module.paymentpos.internal.message2.Message1013
import com.lanranex.module.paymentpos.internal.message2.ReversalRequest
import com.lanranex.module.paymentpos.internal.message2.TransactionMessage
import com.lanranex.module.paymentpos.internal.message2.TransactionRequest as Message0300
import com.lanranex.module.paymentpos.internal.messages2.AmountMessage
import com.lanranex.module.paymentpos.internal.messages2.ConfigResponse
import com.lanranex.module.paymentpos.internal.messages2.ConfirmationResponse
import com.lanranex.module.paymentpos.internal.messages2.CounterMessage
import com.lanranex.module.paymentpos.internal.messages2.ReadStatusResponse
import com.lanranex.module.paymentpos.internal.messages2.ReceiptStatusMessage
import com.lanranex.module.paymentpos.internal.messages2.RefundMessage
import com.lanranex.module.paymentpos.internal.messages2.ReplyResponse
import com.lanranex.module.paymentpos.internal.messages2.TapResult
import com.lanranex.module.paymentpos.internal.messages2.TransactionResponse as Message0110
import com.lanranex.module.paymentpos.internal.messages2.TransactionStatusMessage
import com.lanranex.module.paymentpos.internal.model.CvmRequirement
import com.lanranex.module.paymentpos.internal.model.OperationType
import com.lanranex.module.paymentpos.internal.settings.Answer
import com.lanranex.module.paymentpos.internal.settings.ReadMode
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.settings.TransactionParameter
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType
import com.lanranex.module.paymentpos.internal.support.CertificationChecker
import com.lanranex.module.paymentpos.internal.support.CvmEvaluator
import com.lanranex.module.paymentpos.internal.support.TransactionIdStore
import com.lanranex.module.paymentpos.internal.types.Mode
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * The PUP device engine: drives the terminal over the device link ([Frame]) for the facade.
 *
 * Every entry point returns at once and runs its exchange in a coroutine of [AppScopes]; the
 * outcome reaches the caller through [EventDispatcher] only.
 *
 * @param device [Connection] The terminal
 */
internal class PaymentFlow(device: Connection) : DeviceProtocol(Backend.PUP, device) {
    /**
     * The specification version the terminal speaks, known from its init reply (2010).
     */
    private var specificationsVersion = SpecificationsVersion.PUP_1_6

    /**
     * The exchange that runs now, if any.
     */
    private var job: Job? = null

    /**
     * Bytes received from the terminal and not consumed yet.
     */
    private var inbound = ByteArray(0)

    /**
     * The answer to a signature request, completed by [processMessage].
     */
    private var signatureReply: CompletableDeferred<ByteArray?>? = null

    override fun openSession(parameters: HashMap<String, String>?) {
        job = AppScopes.scope().launch {
            val session: SessionConnection
            try {
                // An unknown protocol type or device change policy name throws here.
                deviceProtocolType = parameters?.get(ConfigKey.PROTOCOL_TYPE.name)?.let { Backend.valueOf(it) } ?: Backend.PUP
                session = SessionConnection(parameters ?: HashMap())
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Incorrect initialization parameters: ${e.message}")
                EventDispatcher.notifyInitializationError(ErrorCode.DEVICE_INCORRECT_DATA)
                return@launch
            }
            try {
                if (!connection.connect()) {
                    EventDispatcher.notifyInitializationError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                    return@launch
                }
                initialize(session)
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Initialization failed: ${e.message}")
                connection.disconnect()
                EventDispatcher.notifyInitializationError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            }
        }
    }

    override fun completeTransaction(parameters: HashMap<String, String>) {
        val request = PaymentRequest(parameters)

        job = AppScopes.scope().launch {
            try {
                if (!connection.isConnected) {
                    EventDispatcher.notifyTransactionError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                    return@launch
                }
                runTransaction(request)
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Transaction failed: ${e.message}")
                EventDispatcher.notifyTransactionError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            }
        }
    }

    override fun readCard() {
        job = AppScopes.scope().launch {
            try {
                if (!connection.isConnected) {
                    EventDispatcher.notifyCardReadError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                    return@launch
                }
                runCardRead()
            } catch (e: Exception) {
                Logger.log(LogLevel.Error, "Card read failed: ${e.message}")
                EventDispatcher.notifyCardReadError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            }
        }
    }

    override fun closeSession() {
        job?.cancel()
        job = null
        signatureReply?.cancel()
        signatureReply = null
        inbound = ByteArray(0)
        // Closed before returning, so a new initialize can open the same port at once.
        runBlocking {
            connection.disconnect()
        }
    }

    override fun processMessage(data: ByteArray?) {
        signatureReply?.complete(data)
    }

    /**
     * Brings the connected terminal into service and reports the outcome. On an error the
     * terminal is released, so a new initialize can take it.
     */
    private suspend fun initialize(session: SessionConnection) {
        val error = bringIntoService(session)
        if (error == null) {
            Logger.log(LogLevel.Info, "Terminal ${device.serialNumber} in service (${specificationsVersion.name})")
            EventDispatcher.notifyInitializationComplete()
        } else {
            Logger.log(LogLevel.Error, "Initialization failed with ${error.code}")
            connection.disconnect()
            EventDispatcher.notifyInitializationError(error)
        }
    }

    /**
     * The init exchange: 2000 / 2010 (the terminal's identity and specification version),
     * 3000 / 3010 (its software), the device-change check, then the update host and what its
     * result asks for.
     *
     * The 2010 reply gives the serial number (its 11-character id), the manufacturer code (the
     * first 2-character code), the model code (the second) and the software version (its
     * 8-character code); the 3010 reply gives the software name.
     *
     * @return null when the terminal is in service, or the [ErrorCode] that stopped it
     */
    private suspend fun bringIntoService(session: SessionConnection): ErrorCode? {
        val identity = request(DateTimeMessage()) ?: return ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE
        if (identity !is TransactionResponse || !MessageBuilder.isValidResponse(identity)) {
            return ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR
        }
        specificationsVersion = identity.specVersion
        device.serialNumber = identity.serialNumber.trim()
        device.manufacturerCode = identity.manufacturerCode
        device.modelCode = identity.modelCode
        device.softwareVersion = identity.softwareVersion.trim()
        device.manufacturerName = DeviceCatalog.getManufacturerName(identity.manufacturerCode)
        device.modelName = DeviceCatalog.getModelName(identity.manufacturerCode, identity.modelCode)

        val version = VersionMessage(specificationsVersion)
        version.setSerialNumber(device.serialNumber!!)
        version.setAppVersion(AppInfo.version)
        val software = request(version) ?: return ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE
        if (software !is Message3010) return ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR
        device.softwareName = software.softwareName
        device.enabled = true

        val changed = DeviceSerialHelper.isSerialChanged(device)
        if (changed && session.isDeviceChangeLocked) return ErrorCode.DEVICE_CHANGED
        DeviceSerialHelper.storeSerial(device)

        val update = HostUpdateSession(device, deviceProtocolType, changed)
        update.runUpdate()
        return when (val result = update.result) {
            is UpdateResultDatetime -> {
                session.timestamp = result.dateTime
                val clock = DateTimeMessage()
                clock.timestamp = session.timestamp
                expect<TransactionResponse>(clock)
            }
            is UpdateFilesResult ->
                if (result.resultType == UpdateFilesResult.ResultType.PARAMETERS) loadParameters(session, result)
                else loadSoftware(session, result)
            is UpdateResultError ->
                if (result.error == ConnectionState.UNABLE_TO_CONNECT) ErrorCode.UPDATE_PROTOCOL_CONNECTING_TO_HOST
                else ErrorCode.UPDATE_PROTOCOL_PERFORMING_PROTOCOL
            // The update host locked the terminal.
            is UpdateResultLock -> ErrorCode.DEVICE_NOT_OPERATING
            else -> ErrorCode.UPDATE_PROTOCOL_PERFORMING_PROTOCOL
        }
    }

    /**
     * Pushes a parameters update: the EMV tables and public keys as data pages of file 0 (4002,
     * each answered by 4012), then the idle screen (4900 / 4910).
     *
     * @return null when the terminal took everything, or the [ErrorCode] that stopped it
     */
    private suspend fun loadParameters(session: SessionConnection, files: UpdateFilesResult): ErrorCode? {
        session.emvConfig = EmvConfigLoader(files)
        if (session.emvConfig.isConfigured) {
            val tables = (session.emvConfig.serialize(device, specificationsVersion) + session.emvConfig.publicKeys)
                .toByteArray(Charsets.ISO_8859_1)
            var page = 0
            for (start in tables.indices step PAGE_SIZE) {
                val data = DataMessage()
                data.setFileNumber(0)
                data.setPageNumber(++page)
                data.setData(tables.copyOfRange(start, minOf(start + PAGE_SIZE, tables.size)))
                expect<Message4012>(data)?.let { return it }
            }
        }

        session.idleScreen = IdleScreen(files)
        if (session.idleScreen.hasScreenImage()) {
            val screen = FileTransferMessage()
            screen.type = FileTransferMessage.FileTarget.SCREEN
            screen.fileName = session.idleScreen.screenName
            screen.fileContent = session.idleScreen.screenData!!
            expect<Message4910>(screen)?.let { return it }
        }
        return null
    }

    /**
     * Pushes a software update: 4001 (the file count), then for each file its pages (4002: file
     * number, page number, bytes) and its end (4003 "1"), and the end of the update (4003 "0"),
     * each answered by 4011 / 4012 / 4013. The terminal then restarts with the new software.
     *
     * @return [ErrorCode.DEVICE_NEW_UPDATE_REBOOTING] when the terminal took everything, or the
     * [ErrorCode] that stopped it
     */
    private suspend fun loadSoftware(session: SessionConnection, files: UpdateFilesResult): ErrorCode {
        session.filePager = FilePager(files)
        val pager = session.filePager
        val start = DeviceInfoMessage()
        start.setFileCount(pager.getFileCount())
        expect<Message4011>(start)?.let { return it }

        var more = pager.hasFiles()
        while (more) {
            // The first file starts before its first page; the next ones start on it.
            if (pager.getChunkNumber() == 0) pager.nextChunk()
            repeat(pager.getPageCount()) {
                val data = DataMessage()
                data.setFileNumber(pager.getFileNumber())
                data.setPageNumber(pager.getChunkNumber())
                data.setData(pager.readChunk())
                expect<Message4012>(data)?.let { return it }
                pager.nextChunk()
            }
            val fileEnd = StatusMessage()
            fileEnd.setStatus(StatusMessage.UpdateStatus.SOFTWARE_UPDATE_FILE_END)
            expect<Message4013>(fileEnd)?.let { return it }
            more = pager.nextFile()
        }
        expect<Message4013>(StatusMessage())?.let { return it }
        return ErrorCode.DEVICE_NEW_UPDATE_REBOOTING
    }

    /**
     * The exchange of one operation.
     *
     * A sale, a preauthorization and a refund start on the terminal: 1000 (amount) or 1001 REFUND,
     * answered once the customer has presented a card (1010 / 1011: "0001" read, "0000" could not
     * be read, "0002" cancelled on the terminal); the terminal then sends the card (0100 for a chip
     * card, its EMV data as TLV; 0010 for a magstripe or typed card; 0300 for an operation it made
     * offline). A swiped card without PIN block whose PIN goes online ([isPinOnline]) gets its PIN
     * from the terminal first ([readPin]). A refund without card read
     * sends 1003 and goes on without a card, as do the operations on an earlier one (reversal,
     * preauthorization confirmation, cancellation and substitution), which carry its references.
     *
     * The payment host decides ([HostClient]); a contactless card it soft-declines is presented
     * again when [TapPolicy] allows it (0110 "0001"). The terminal is told the decision (0110 for
     * a chip card, which then sends its advice 0102, answered with 0112; 0310 for 0300, whose
     * advice 0320 is answered with 0330; 0020 for the others). A
     * signature the card asks for ([CvmEvaluator]) is asked of the terminal for a chip card (0110
     * "0004", the image comes in 0101 or 0040), otherwise, or when the terminal took none, of the
     * application ([processMessage]). A donation the cardholder accepted (the donations tag of the
     * card message, offered with the 1000 suffix of [DonationFee]) goes to the host as a sale of
     * its own. An accepted operation the terminal reverses (0400) is reversed at the host
     * ([reverse]).
     */
    private suspend fun runTransaction(request: PaymentRequest) {
        try {
            val donation = DonationFee(
                if (request.donationRequested) Answer.YES else Answer.NO, request.requestType, request.amount
            )
            var card = startOperation(request, donation)
            val pinOnline = card is AuthorizationResponse && isPinOnline(request, card)
            request.pinOnline = pinOnline
            if (pinOnline) readPin(card as AuthorizationResponse)
            var host = authorize(request, card)
            var accepted = host.isAccepted() || host.isAcceptedWithText()
            if (!accepted && card is AuthorizationRequest && TapPolicy.canRetryTap(host, card)) {
                showMessage(
                    if (TapPolicy.tapOutcome(host, card) == TapResult.Outcome.TAP_WITH_PIN) SpanishMessages.MESSAGES_TYPE_CARD_PIN
                    else SpanishMessages.MESSAGES_PLEASE_SWIPE_INSERT_TAP_CARD
                )
                val again = Message0110(false)
                again.status = Message0110.Status.READ_RECEIVED_NO_ACTIONS
                if (!sendMessage(again)) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                card = receiveCard(request)
                host = authorize(request, card)
                accepted = host.isAccepted() || host.isAcceptedWithText()
            }

            val response = host.response
            val body = request.protocol.body
            body.amount.decision = if (accepted) DecisionStatus.ACCEPTED else DecisionStatus.DENIED
            body.amount.reference = response.getReferenceTlv().customerReference
            body.service.dateTime = response.getResultTlv().dateTime
            body.merchant.bankName = response.getAuthorisationTlv().bankName
            body.merchant.authorizationCode = response.getReceiptTlv().authorizationCode
            body.merchant.operationNumber = response.getReceiptTlv().operationNumber
            if (response.getTransactionTlv().isPresent()) {
                body.foreign.amountText = response.getTransactionTlv().foreignAmount
                body.foreign.alpha = response.getTransactionTlv().foreignCurrencyAlpha
                body.foreign.code = response.getTransactionTlv().foreignCurrencyCode
                EventDispatcher.notifyTransactionDccMessage(LanguageStrings.getString(SpanishMessages.MESSAGES_REQUESTING_DCC))
            }
            if (host.isAcceptedWithText()) EventDispatcher.notifyTransactionDisplayMessage(response.getDisplayTlv().data)

            val askSignature = accepted && CvmEvaluator.requiresSignature(
                request.requestType, request.readingType, request.protocol.header.cvm.type, request.pinOnline
            )
            var signature = closeOnTerminal(request, card, accepted, askSignature)
            if (accepted && body.merchant.flag == REVERSED) {
                reverse(request, card)
                accepted = false
            }
            if (accepted && askSignature && signature == null) {
                showMessage(SpanishMessages.MESSAGES_REQUESTING_SIGNATURE)
                val reply = CompletableDeferred<ByteArray?>()
                signatureReply = reply
                EventDispatcher.notifyTransactionSignatureRequest(MessageBuilder.buildTransactionSummary(request, device))
                signature = withTimeoutOrNull(CARD_TIMEOUT_MS) { reply.await() }
                signatureReply = null
            }
            if (accepted) donate(request, donation, card)

            val result = MessageBuilder.buildTransactionRecord(request, device)
            result.arcCode = response.getAuthorisationTlv().arc
            result.signatureBitmap = signature
            result.pinOnlineRequested = pinOnline
            if (!accepted) {
                result.deniedCode = response.getReferenceTlv().code
                result.deniedDescription = response.getResultTlv().message
            }
            showMessage(if (accepted) SpanishMessages.MESSAGES_TRANSACTION_ACCEPTED else SpanishMessages.MESSAGES_TRANSACTION_DENIED)
            EventDispatcher.notifyTransactionComplete(result)
        } catch (failure: TransactionFailure) {
            Logger.log(LogLevel.Error, "The ${request.requestType.name} ended with ${failure.error.code}")
            EventDispatcher.notifyTransactionError(failure.error)
        }
    }

    /**
     * Why an operation stopped.
     */
    private class TransactionFailure(val error: ErrorCode) : Exception()

    /**
     * Starts the operation on the terminal and waits for the customer's card.
     *
     * @return The card message (0100 or 0010), or null for an operation without a card
     */
    private suspend fun startOperation(request: PaymentRequest, donation: DonationFee): TransactionMessage? {
        val start = when (request.requestType) {
            InternalTransactionType.SALE, InternalTransactionType.PREAUTHORIZATION -> {
                val amount = AmountMessage(device, specificationsVersion)
                amount.amount = request.amount
                if (donation.donationAmount > 0) amount.donationMessage = donation.donationMessage
                amount
            }
            InternalTransactionType.REFUND ->
                if (request.get(TransactionParameter.REFUND_TYPE) == ReadMode.WITHOUT_CARD_READ.name) {
                    expect<Message1013>(RefundMessage())?.let { throw TransactionFailure(it) }
                    return null
                } else {
                    val refund = PaymentMessage(device, specificationsVersion)
                    refund.amount = request.amount
                    refund
                }
            else -> return null
        }
        if (!sendMessage(start)) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
        showMessage(SpanishMessages.MESSAGES_PLEASE_SWIPE_INSERT_TAP_CARD)

        val status = when (val outcome = receiveMessage(CARD_TIMEOUT_MS)) {
            null -> throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            is Message1010 -> outcome.status
            is Message1011 -> outcome.status
            else -> throw TransactionFailure(ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR)
        }
        readError(status)?.let { throw TransactionFailure(it) }
        return receiveCard(request)
    }

    /**
     * The error of a card read outcome (1010 / 1011 status), null when the card was read.
     */
    private fun readError(status: String): ErrorCode? = when (status) {
        CARD_READ -> null
        CARD_NOT_READ -> ErrorCode.INVALID_CARD
        CARD_READ_CANCELLED -> ErrorCode.DEVICE_OPERATION_CANCELLED
        else -> ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR
    }

    /**
     * Receives the card message and keeps what the result needs: how the card was read, its
     * number, holder, application and cardholder verification (EMV tag 9F34; for 0010 the tagged
     * 9F34 value the terminal sends after the host fields when the card was not swiped; 0300
     * gives number and holder alone).
     */
    private suspend fun receiveCard(request: PaymentRequest): TransactionMessage {
        val card = receiveMessage(CARD_TIMEOUT_MS) ?: throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
        val body = request.protocol.body
        val emv = (card as? TransactionMessage)?.emvTags
        when (card) {
            is AuthorizationRequest -> {
                // EMV POS entry mode 07: contactless.
                request.readingType =
                    if (emv?.getValue("9F39") == "07") InternalReadingType.CONTACTLESS_CHIP else InternalReadingType.CHIP
                body.merchant.cardPan = emv?.getValue("5A")?.trimEnd('F') ?: ""
                body.merchant.cardholderName = ConversionUtils.hexToString(emv?.getValue("5F20") ?: "").trim()
                request.protocol.header.cvm.type = emv?.getValue("9F34") ?: ""
                body.card.applicationId = emv?.getValue("4F") ?: ""
                body.card.applicationLabel = ConversionUtils.hexToString(emv?.getValue("50") ?: "")
                body.tags.cardSequenceNumber = emv?.getValue("5F34") ?: ""
                body.tags.cardAid = body.card.applicationId
                body.tags.cardAidLabel = body.card.applicationLabel
            }
            is AuthorizationResponse -> {
                val mode = card.cardReadMode
                request.readingType = readingType(mode)
                body.merchant.cardPan = card.reference ?: ""
                body.merchant.cardholderName = card.description ?: ""
                request.protocol.header.cvm.type = if (mode == CardReadMode.MAGSTRIPE) "" else card.cvmResults ?: ""
            }
            is Message0300 -> {
                request.readingType = readingType(card.cardReadMode)
                body.merchant.cardPan = card.reference ?: ""
                body.merchant.cardholderName = card.cardholderName ?: ""
            }
            else -> throw TransactionFailure(ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR)
        }
        card as TransactionMessage
        body.tags.transactionNumber = card.receiptNumber ?: ""
        body.tags.emvSeq = card.sequenceNumber?.toString() ?: ""
        showMessage(readingMessage(request.readingType))
        return card
    }

    /**
     * The reading type of a terminal read mode; [InternalReadingType.NONE] when there is none.
     */
    private fun readingType(mode: CardReadMode?): InternalReadingType =
        mode?.let { InternalReadingType.fromName(it.name) } ?: InternalReadingType.NONE

    /**
     * The message that tells how the card is being read.
     */
    private fun readingMessage(type: InternalReadingType): SpanishMessages = when (type) {
        InternalReadingType.MAGSTRIPE -> SpanishMessages.MESSAGES_MAGSTRIPE_READING
        InternalReadingType.CHIP -> SpanishMessages.MESSAGES_CHIP_READING
        InternalReadingType.MANUAL -> SpanishMessages.MESSAGES_MANUAL_ENTRY
        else -> SpanishMessages.MESSAGES_CONTACTLESS_READING
    }

    /**
     * Asks the payment host for the operation. When the host cannot be reached the terminal is
     * told the operation is denied.
     *
     * @return The [HostClient] holding the host's answer
     */
    private suspend fun authorize(request: PaymentRequest, card: TransactionMessage?): HostClient {
        showMessage(SpanishMessages.MESSAGES_PROCESSING_TRANSACTION)
        val host = hostRequest(request, card, request.amount, request.customerReference ?: "")
        if (!host.exchange()) {
            val error = host.state ?: ErrorCode.HOST_PROTOCOL_CONNECTING_TO_HOST
            Logger.log(LogLevel.Error, "The payment host did not decide the operation (${error.code})")
            try {
                closeOnTerminal(request, card, accepted = false, askSignature = false)
            } catch (_: TransactionFailure) {
            }
            throw TransactionFailure(error)
        }
        TransactionIdStore.clearTransactionId()
        return host
    }

    /**
     * Builds the request to the payment host: the terminal (A1), the operation with the
     * references of an earlier one and the customer reference (A2), the card's entry mode,
     * currency and cardholder verification (A5), the amount in minor units, the transaction id,
     * the date of the earlier operation and the card number (A9; offline when the terminal made
     * the operation offline), the PIN block a swiped card brought (A5), and the card's EMV data (B7).
     */
    private fun hostRequest(request: PaymentRequest, card: TransactionMessage?, amount: Long, customerReference: String): HostClient {
        val host = HostClient()
        val currency = ParameterStore.getParameterOrDefault(SettingKey.COMMERCE_CURRENCY, "978")
        val terminal = ConfigMessage()
        terminal.setSerialNumber(device.serialNumber ?: "")
        terminal.setFirmwareVersion(device.softwareVersion ?: "")
        terminal.setModelName(device.modelName ?: "")
        terminal.setVendorName(device.manufacturerName ?: "")
        terminal.setMerchantName(ParameterStore.getParameter(SettingKey.COMMERCE_NAME))
        host.request.setHeaderBlock(terminal)

        val operation = host.request.getRoutingBlock()
        operation.setTransactionType(CvmEvaluator.toDelcoOperation(request.requestType))
        operation.setOperationNumber(request.operationNumber ?: "")
        operation.setAuthCode(request.authorizationCode ?: "")
        operation.setCustomerReference(customerReference)

        val record = host.request.getOptionalBlockThree()
        record.setField3(amount.toString())
        record.setField9(TransactionIdStore.getTransactionId(CertificationChecker.isCertificationMode()))
        record.setField21(request.transactionDate ?: "")
        record.setMode(if (card?.offline == true) Mode.OFFLINE else Mode.ONLINE)
        request.protocol.header.amountInfo.code = currency

        if (card != null) {
            val payment = host.request.getOptionalBlockOne()
            payment.setType(request.readingType)
            payment.setCurrencyCode(currency)
            if (card is AuthorizationResponse && card.hasPinBlock()) {
                payment.setPinBlock(card.pinBlock!!)
                payment.setResult(CvmRequirement.ONLINE_PIN)
            } else {
                payment.setResult(cvmRequirement(request.protocol.header.cvm.type))
            }
            record.setField25(request.protocol.body.merchant.cardPan)
            card.emvTags?.let { host.request.getOptionalBlockFour().setEmvData(it.serialize()) }
        }
        return host
    }

    /**
     * The verification the card made (EMV CVM results, first byte without its two top bits): a
     * PIN (methods 01 to 05), a signature (1E), or none.
     */
    private fun cvmRequirement(cvm: String): CvmRequirement {
        if (cvm.length < 2) return CvmRequirement.NONE
        return when (ConversionUtils.hexToBytes(cvm.substring(0, 2))[0].toInt() and 0x3F) {
            in 0x01..0x05 -> CvmRequirement.ONLINE_PIN
            0x1E -> CvmRequirement.SIGNATURE
            else -> CvmRequirement.NONE
        }
    }

    /**
     * Tells the terminal the decision and serves what it sends until the card is done: for a chip
     * card the advice (0102, its final cryptogram in 9F27: 00 declined, 40 approved) and, when
     * the library asked for it, the signature the terminal captured (0101 or 0040); for an
     * operation the terminal made offline (0300) the reply 0310 ("0001" accepted, "0002" not)
     * and its advice 0320, answered with 0330. A reversal of the terminal (0400) in place of the
     * advice marks the operation reversed.
     *
     * @return The signature image the terminal captured, or null
     */
    private suspend fun closeOnTerminal(request: PaymentRequest, card: TransactionMessage?, accepted: Boolean, askSignature: Boolean): ByteArray? {
        if (card == null) return null
        if (card !is AuthorizationRequest && card !is Message0300) {
            val decision = ConfigResponse(specificationsVersion)
            decision.result = if (accepted) ConfigResponse.ConfigResult.CORRECT_READ_OPERATION_ACCEPTED
            else ConfigResponse.ConfigResult.CORRECT_READ_OPERATION_DENIED
            if (!sendMessage(decision)) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            return null
        }
        var signed = true
        if (card is Message0300) {
            val reply = ReplyResponse()
            if (!accepted) reply.status = ReplyResponse.ReplyStatus.INCORRECT
            if (!sendMessage(reply)) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
        } else {
            val decision = Message0110(false)
            if (accepted) {
                decision.putTag("89", ConversionUtils.toHexString(request.protocol.body.merchant.authorizationCode.toByteArray()))
            }
            decision.status = when {
                !accepted -> Message0110.Status.ERROR
                askSignature -> Message0110.Status.TRANSACTION_APPROVED_REQUEST_DIGITAL_SIGNATURE
                else -> Message0110.Status.TRANSACTION_APPROVED
            }
            if (!sendMessage(decision)) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            signed = decision.status != Message0110.Status.TRANSACTION_APPROVED_REQUEST_DIGITAL_SIGNATURE
        }

        var advised = false
        var image: ByteArray? = null
        while (!advised || !signed) {
            val reply: FieldMessage = when (val message = receiveMessage(REPLY_TIMEOUT_MS)) {
                null -> throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
                is AuthorizationAdvice -> {
                    advised = true
                    request.protocol.body.card.cryptogramType = when (message.emvTags?.getValue("9F27")?.take(1)) {
                        "0" -> "AAC"
                        "4" -> "TC"
                        else -> "ARQC"
                    }
                    ReadStatusResponse().apply { status = ReadStatusResponse.ReadStatus.READ_RECEIVED_NO_ACTIONS }
                }
                is AdviceRequest -> {
                    advised = true
                    ConfirmationResponse()
                }
                // The terminal reversed the operation; 0400 has no reply and ends the card.
                is ReversalRequest -> {
                    request.protocol.body.merchant.flag = REVERSED
                    return image
                }
                is LoginRequest, is DataRequest -> {
                    signed = true
                    image = MessageBuilder.extractImage(message as PosMessage, device)
                    if (message is DataRequest) CounterMessage()
                    else ReceiptStatusMessage().apply {
                        status = if (image == null) ReceiptStatusMessage.ReceiptStatus.MESSAGE_RECEIVED_WITHOUT_SIGNATURE
                        else ReceiptStatusMessage.ReceiptStatus.SIGNATURE_RECEIVED
                    }
                }
                else -> throw TransactionFailure(ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR)
            }
            if (!sendMessage(reply)) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
        }
        return image
    }

    /**
     * Reverses at the payment host the accepted operation that the terminal reversed: a reversal
     * with the operation number and authorization code the host gave it. The operation ends
     * denied.
     */
    private suspend fun reverse(request: PaymentRequest, card: TransactionMessage?) {
        showMessage(SpanishMessages.MESSAGES_TRANSACTION_REVERSED)
        val body = request.protocol.body
        body.amount.decision = DecisionStatus.DENIED
        val host = hostRequest(request, card, request.amount, request.customerReference ?: "")
        val operation = host.request.getRoutingBlock()
        operation.setTransactionType(OperationType.REVERSAL)
        operation.setOperationNumber(body.merchant.operationNumber)
        operation.setAuthCode(body.merchant.authorizationCode)
        if (host.exchange()) TransactionIdStore.clearTransactionId()
        else Logger.log(LogLevel.Error, "The payment host did not take the reversal (${host.state?.code})")
    }

    /**
     * Whether the PIN of a swiped card that brought no PIN block goes online: the
     * PUP_MAGSTRIPE_PIN_ONLINE setting ([AuthorizationResponse.isPinOnlineMagstripe]), or the
     * operation's IS_MAGSTRIPE_PIN_ONLINE_REQUESTED parameter ("YES", as the other yes/no
     * parameter DONATION_REQUEST).
     */
    private fun isPinOnline(request: PaymentRequest, card: AuthorizationResponse): Boolean =
        card.isPinOnlineMagstripe() || request.get(TransactionParameter.IS_MAGSTRIPE_PIN_ONLINE_REQUESTED) == Answer.YES.name &&
            card.cardReadMode == CardReadMode.MAGSTRIPE && !card.hasPinBlock()

    /**
     * Asks the terminal for the PIN of a swiped card: the read is answered with 0020 "0003" (read
     * correct, wait), the terminal takes the PIN and sends it as 0060, whose PIN block and host
     * fields go into the card message; 0070 answers it.
     */
    private suspend fun readPin(card: AuthorizationResponse) {
        showMessage(SpanishMessages.MESSAGES_TYPE_CARD_PIN)
        val wait = ConfigResponse(specificationsVersion)
        wait.result = ConfigResponse.ConfigResult.CORRECT_READ_SHOW_WAIT_MESSAGE
        val pin = request(wait, CARD_TIMEOUT_MS)
        if (pin !is InputResultMessage) {
            throw TransactionFailure(if (pin == null) ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE else ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR)
        }
        card.copyFrom(pin)
        if (!sendMessage(TransactionStatusMessage())) throw TransactionFailure(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
    }

    /**
     * Sends the donation the cardholder accepted (the donations tag of the card message is "1")
     * to the payment host as a sale of its own, after the accepted operation.
     */
    private suspend fun donate(request: PaymentRequest, donation: DonationFee, card: TransactionMessage?) {
        if (!donation.isDonationPending || donation.donationAmount <= 0 || card?.donations != "1") return
        donation.donationDone = true
        val exchange = PaymentRequest.DonationExchange()
        request.donation.hasDonation = true
        request.donation.donationHost = exchange
        val host = hostRequest(request, card, donation.donationAmount, ParameterStore.getParameter(SettingKey.DONATIONS_COMMERCE))
        host.request.getRoutingBlock().setTransactionType(OperationType.SALE)
        exchange.request.amountInfo.code = request.protocol.header.amountInfo.code
        exchange.response.amount.amountText = donation.donationAmount.toString()
        val response = exchange.response
        if (!host.exchange()) {
            response.amount.decision = DecisionStatus.DENIED
            response.header.deniedCode = (host.state ?: ErrorCode.HOST_PROTOCOL_CONNECTING_TO_HOST).code.toString()
            return
        }
        TransactionIdStore.clearTransactionId()
        val accepted = host.isAccepted() || host.isAcceptedWithText()
        response.amount.decision = if (accepted) DecisionStatus.ACCEPTED else DecisionStatus.DENIED
        if (!accepted) response.header.deniedCode = host.response.getReferenceTlv().code
        response.header.deniedDescription = host.response.getResultTlv().message
        response.body.bankName = host.response.getAuthorisationTlv().bankName
        response.body.authorizationCode = host.response.getReceiptTlv().authorizationCode
        response.body.operationNumber = host.response.getReceiptTlv().operationNumber
        response.service.dateTime = host.response.getResultTlv().dateTime
    }

    /**
     * Shows a message of the current language on the application's display.
     */
    private fun showMessage(message: SpanishMessages) =
        EventDispatcher.notifyTransactionDisplayMessage(LanguageStrings.getString(message))

    /**
     * The card read exchange: 1001 READING; the terminal answers 1011 once the customer has
     * presented a card (status "0001" read, "0000" could not be read, "0002" cancelled on the
     * terminal); after "0001" it sends the card data (0200), answered with 0210.
     *
     * The 0200's second character (parsed as its dateTime) is the terminal's read mode
     * ([CardReadMode]), which becomes the reading type of the result.
     */
    private suspend fun runCardRead() {
        val reading = PaymentMessage(device, specificationsVersion)
        reading.type = PaymentMessage.PaymentType.READING
        if (!sendMessage(reading)) {
            EventDispatcher.notifyCardReadError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            return
        }
        EventDispatcher.notifyCardReadDisplayMessage(LanguageStrings.getString(SpanishMessages.MESSAGES_PLEASE_SWIPE_INSERT_TAP_CARD))

        val outcome = receiveMessage(CARD_TIMEOUT_MS)
        val error = when (outcome) {
            null -> ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE
            !is Message1011 -> ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR
            else -> readError(outcome.status)
        }
        if (error != null) {
            EventDispatcher.notifyCardReadError(error)
            return
        }

        val card = receiveMessage(REPLY_TIMEOUT_MS)
        if (card !is FinancialRequest) {
            EventDispatcher.notifyCardReadError(
                if (card == null) ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE else ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR
            )
            return
        }
        val state = readingType(CardReadMode.fromValue(card.dateTime))
        EventDispatcher.notifyCardReadDisplayMessage(LanguageStrings.getString(readingMessage(state)))
        if (!sendMessage(AcceptanceResponse())) {
            EventDispatcher.notifyCardReadError(ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE)
            return
        }
        EventDispatcher.notifyCardReadComplete(MessageBuilder.buildCardReadResult(SessionState(state, card)))
    }

    /**
     * Sends a message and waits for the terminal's reply.
     *
     * @param message [FieldMessage] The message to send
     * @param timeoutMs Time allowed for the reply
     * @return [Message], or null when a frame was not acknowledged or no reply came
     */
    private suspend fun request(message: FieldMessage, timeoutMs: Long = REPLY_TIMEOUT_MS): Message? {
        if (!sendMessage(message)) return null
        return receiveMessage(timeoutMs)
    }

    /**
     * Sends a message that the terminal answers with a [T].
     *
     * @return null when the reply came, or the [ErrorCode] of the failure
     */
    private suspend inline fun <reified T : Message> expect(message: FieldMessage): ErrorCode? {
        val reply = request(message) ?: return ErrorCode.DEVICE_UNABLE_TO_COMMUNICATE
        return if (reply is T) null else ErrorCode.DEVICE_INTERNAL_PROTOCOL_ERROR
    }

    /**
     * Sends a message frame by frame. Each frame must be answered with ACK; on NAK or silence it
     * is sent again, up to [PosMessage.MessageFrame.canRetry].
     *
     * @param message [FieldMessage] The message to send
     * @return Whether every frame was acknowledged
     */
    private suspend fun sendMessage(message: FieldMessage): Boolean {
        val frames = message.toFrames(Frame.MTU)
        if (frames.isEmpty()) return false

        val link = PosMessage.MessageFrame()
        for (frame in frames) {
            link.beginAttempt()
            val bytes = frame.encode()
            while (true) {
                connection.send(bytes)
                if (readControl(ACK_TIMEOUT_MS) == ControlChar.ACK.value) {
                    link.setAcknowledged(true)
                    break
                }
                link.recordFailure()
                if (!link.canRetry()) return false
            }
        }
        return true
    }

    /**
     * Receives one message: reads its frames, answers each with ACK (good) or NAK (bad CRC or
     * format), and parses the whole with [Message.create].
     *
     * @param timeoutMs Time allowed for the whole message
     * @return [Message], or null on timeout, on 3 bad frames, or when the message is unknown or
     * malformed
     */
    private suspend fun receiveMessage(timeoutMs: Long): Message? {
        val frames = withTimeoutOrNull(timeoutMs) {
            val frames = ArrayList<Frame>()
            val link = PosMessage.MessageFrame()
            link.beginAttempt()
            while (true) {
                val parsed = Frame.parse(inbound, frames.firstOrNull())
                if (parsed == null) {
                    fill()
                    continue
                }
                val framed = inbound.size > 1 && inbound[0] == ControlChar.DLE.value && inbound[1] == ControlChar.STX.value
                inbound = inbound.copyOfRange(parsed.consumed, inbound.size)
                val frame = parsed.frame
                if (frame == null) {
                    // Stray bytes before a frame are dropped; a broken frame is refused.
                    if (!framed) continue
                    connection.send(byteArrayOf(ControlChar.NAK.value))
                    link.recordFailure()
                    if (!link.canRetry()) return@withTimeoutOrNull null
                    continue
                }
                connection.send(byteArrayOf(ControlChar.ACK.value))
                frames.add(frame)
                if (frame.isLast) return@withTimeoutOrNull frames
            }
            @Suppress("UNREACHABLE_CODE")
            null
        } ?: return null

        return Message.create(frames, specificationsVersion, device)
    }

    /**
     * Waits for the link answer to a frame.
     *
     * @return The ACK or NAK byte, or null when none came in time (another byte is left unread)
     */
    private suspend fun readControl(timeoutMs: Long): Byte? = withTimeoutOrNull(timeoutMs) {
        while (inbound.isEmpty()) fill()
        val answer = inbound[0]
        if (answer == ControlChar.ACK.value || answer == ControlChar.NAK.value) {
            inbound = inbound.copyOfRange(1, inbound.size)
            answer
        } else {
            null
        }
    }

    /**
     * Appends what the transport has received to [inbound], or waits a moment when nothing came.
     */
    private suspend fun fill() {
        val data = connection.receive(Frame.MTU)
        if (data == null || data.isEmpty()) delay(POLL_MS) else inbound += data
    }

    companion object {
        /**
         * How long a frame waits for its ACK/NAK.
         */
        private const val ACK_TIMEOUT_MS = 3000L

        /**
         * How long the terminal may take to answer a message.
         */
        private const val REPLY_TIMEOUT_MS = 10_000L

        /**
         * How long a card read waits for the customer.
         */
        private const val CARD_TIMEOUT_MS = 60_000L

        /**
         * Bytes of the EMV tables sent in one data page.
         */
        private const val PAGE_SIZE = 1024

        /**
         * The 1011 statuses of a card read.
         */
        private const val CARD_NOT_READ = "0000"
        private const val CARD_READ = "0001"
        private const val CARD_READ_CANCELLED = "0002"

        /**
         * The reversal flag of an operation the terminal reversed (0400).
         */
        private const val REVERSED = "1"

        /**
         * Pause between two polls of the transport.
         */
        private const val POLL_MS = 20L
    }
}
