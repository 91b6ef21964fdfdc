/*
 * Turns terminal-side payment data into the module's internal records and answers small yes/no
 * checks about devices and responses. buildTransactionRecord and buildTransactionSummary read the
 * same nested PaymentRequest protocol fields. Both fall back to ParameterStore settings when a
 * merchant field is empty, and to the current local time when a date is missing or unparsable.
 * extractImage picks a byte payload out of a PosMessage by its image format and the device's
 * manufacturer and model, and buildCardReadResult maps a SessionState's pending read into a
 * TerminalSession. The object holds no state of its own, so its methods can be called in any
 * order, and parseTags is used only by extractStatusCode.
 */
package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.batch.InternalDonationResult
import com.lanranex.module.paymentpos.internal.batch.InternalTransactionRequest
import com.lanranex.module.paymentpos.internal.batch.InternalTransactionResult
import com.lanranex.module.paymentpos.internal.decision.DecisionStatus
import com.lanranex.module.paymentpos.internal.dispatch.DeviceCatalog
import com.lanranex.module.paymentpos.internal.dispatch.DeviceCatalog.ManufacturerRegistry
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.flow.PaymentRequest
import com.lanranex.module.paymentpos.internal.flow.SessionState
import com.lanranex.module.paymentpos.internal.message2.TransactionResponse
import com.lanranex.module.paymentpos.internal.mapping.TerminalSession
import com.lanranex.module.paymentpos.internal.mapping.ZipExtractor
import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.protocol.StatusCode
import com.lanranex.module.paymentpos.internal.settings.Decision
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency.InternalCurrencyFactory
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.support.CvmEvaluator
import com.lanranex.module.paymentpos.internal.support.DateTimes
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

internal object MessageBuilder {

    /**
     * Returns true only when neither merchantId nor terminalId is the string "000". If either one
     * equals "000" the response is rejected, so merchantId "123" with terminalId "000" gives
     * false.
     */
    fun isValidResponse(messageIncomingInitialize: TransactionResponse): Boolean {
        if (messageIncomingInitialize.merchantId != "000" && messageIncomingInitialize.terminalId != "000")
            return true

        return false
    }

    /**
     * 외부 하드웨어 응답 데이터 유효성 검사
     * @param boxInfo 검증할 응답 데이터
     * @return 검증 결과
     */
    fun hasValidData(boxInfo: String): Boolean {
        // 15자 초과이고 '000000000000'으로 끝나지 않는지 확인
        if (boxInfo.length > 15 && !boxInfo.endsWith("000000000000"))
            // Example: the 16-character value "1234000000000000" ends in twelve zeros and is
            // rejected, while a value of exactly 15 characters is rejected on length alone.
            return true
        return false
    }

    // 2자리 태그, 3자리 길이, 값 순서로 이어진 데이터를 파싱
    private fun parseTags(data: String): HashMap<String, String> {
        // Entries are keyed by the two-character tag, so a later occurrence of the same tag
        // overwrites an earlier one.
        val tags = HashMap<String, String>()
        var position = 0
        try {
            // Worked example: "01003ABC02002XY" reads tag "01" with length 3 and value "ABC",
            // leaving position at 8. It then reads tag "02" with length 2 and value "XY", leaving
            // position at 15, the string's length, so the loop stops with two entries.
            while (position < data.length) {
                val tagFactor = data.substring(position, position + 2)
                position += 2;
                val length = data.substring(position, position + 3).toInt()
                position += 3
                val value = data.substring(position, position + length)
                position += length
                tags[tagFactor] = value
            }
        } catch (_: Exception) {
            // TLV 파싱 예외는 일단 무시
        }
        // If the input is cut short or a length field is not numeric, substring or toInt throws
        // mid-loop. The catch then keeps whatever entries were completed before that point, and
        // empty input returns an empty map.
        return tags
    }

    /**
     * Returns the value under tag "01" from the tag-length-value string. It returns "0" when that
     * tag is absent, including when parsing stops before reaching it.
     */
    fun extractStatusCode(data: String): String {
        val field28  = parseTags(data);

        return field28.get("01") ?: "0"
    }

    /**
     * True only for a connection whose manufacturerCode equals the Spire entry in
     * ManufacturerRegistry; the model code is not consulted.
     */
    fun isPosDevice(device: Connection): Boolean {
        if (device.manufacturerCode == ManufacturerRegistry.Spire.code)
            return true
        return false
    }

    /**
     * Copies a completed PaymentRequest into an InternalTransactionResult, deriving the decision,
     * card, merchant, amount and currency parts plus the optional foreign-currency and donation
     * parts. The device is consulted only for its serial number, and only when the request carries
     * no device label.
     */
    fun buildTransactionRecord(
        transactionRequest: PaymentRequest,
        device: Connection
    ): InternalTransactionResult {
        val result = InternalTransactionResult()

        result.type = transactionRequest.requestType
        result.readingType = transactionRequest.readingType
        // Every decision other than DecisionStatus.ACCEPTED maps to DENIED.
        result.result =
            if (transactionRequest.protocol.body.amount.decision == DecisionStatus.ACCEPTED)
                Decision.ACCEPTED
            else
                Decision.DENIED
        result.applicationId = transactionRequest.protocol.body.card.applicationId
        result.applicationLabel = transactionRequest.protocol.body.card.applicationLabel

        // When the cryptogram type is "AAC", bank name, authorization code, operation number and
        // hexData are not copied and keep the defaults of a new InternalTransactionResult.
        if (transactionRequest.protocol.body.card.cryptogramType != "AAC") {
            result.bankName = transactionRequest.protocol.body.merchant.bankName
            result.authorizationCode = transactionRequest.protocol.body.merchant.authorizationCode
            result.operationNumber = transactionRequest.protocol.body.merchant.operationNumber
            // hexData is the tags data converted through ConversionUtils.hexToString, not the raw
            // hex text.
            result.hexData = ConversionUtils.hexToString(transactionRequest.protocol.body.tags.data)
        }

        // Each of these merchant fields takes the protocol value when it is non-empty and
        // otherwise the matching ParameterStore setting. ifEmpty runs the lambda only in the empty
        // case, so the store is read only when needed.
        result.merchantCode =
            transactionRequest.protocol.body.service.merchantCode.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_NUMBER) }
        result.commerceName = transactionRequest.protocol.body.merchant.name.ifEmpty { ParameterStore.getParameter(
            SettingKey.COMMERCE_NAME) }
        result.commerceAddress =
            transactionRequest.protocol.body.merchant.address.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_ADDRESS) }
        result.commerceTown =
            transactionRequest.protocol.body.merchant.town.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_TOWN) }
        result.commerceProvince =
            transactionRequest.protocol.body.merchant.province.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_PROVINCE) }
        // commerceNumber has no fallback and is copied even when empty, unlike
        // buildTransactionSummary, which keeps the default in that case.
        result.commerceNumber = transactionRequest.protocol.body.merchant.commerceNumber
        // The !! throws a NullPointerException when deviceLabel is empty and the connection has no
        // serial number; a non-empty deviceLabel never touches device.serialNumber.
        result.serialNumber =
            transactionRequest.protocol.body.service.deviceLabel.ifEmpty { device.serialNumber!! }

        // The expected format is 14 digits. An empty value or a parse failure both fall back to
        // the current local time, so datetime is always set.
        try {
            result.datetime =
                if (transactionRequest.protocol.body.service.dateTime.isNotEmpty())
                    ConversionUtils.parseDateTime(
                        transactionRequest.protocol.body.service.dateTime,
                        "yyyyMMddHHmmss"
                    )
                else
                    DateTimes.currentLocalDateTime()
        } catch (e: Exception) {
            result.datetime = DateTimes.currentLocalDateTime()
        }

        result.cardCardholderName = transactionRequest.protocol.body.merchant.cardholderName
        result.cardPAN = transactionRequest.protocol.body.merchant.cardPan
        result.cardSequenceNumber = transactionRequest.protocol.body.tags.cardSequenceNumber
        result.transactionNumber = transactionRequest.protocol.body.tags.transactionNumber
        result.cardAID = transactionRequest.protocol.body.tags.cardAid
        result.cardAIDLabel = transactionRequest.protocol.body.tags.cardAidLabel
        result.emvSeq = transactionRequest.protocol.body.tags.emvSeq
        result.reversal = transactionRequest.protocol.body.merchant.flag
        // Reads the readingType and cardPAN already stored on result above, so those two
        // assignments must stay before this call.
        result.visaContactless =
            CvmEvaluator.isVisaContactless(result.readingType, result.cardPAN)

        // Amount text may carry thousands separators, so "1,250" becomes 1250 once commas are
        // removed. Non-numeric text makes toLong throw, and that exception is not caught here. The
        // header currency code is used only in this branch.
        if (transactionRequest.protocol.body.amount.amountText.isNotEmpty()) {
            result.amount =
                transactionRequest.protocol.body.amount.amountText.replace(",", "").toLong()
            result.currency =
                InternalCurrencyFactory.fromCode(transactionRequest.protocol.header.amountInfo.code.toInt())
        } else {
            // Without amount text, the amount comes from the request itself and the currency from
            // the COMMERCE_CURRENCY setting, or "978" when that setting is absent.
            result.amount = transactionRequest.amount
            result.currency =
                InternalCurrencyFactory.fromCode(
                    ParameterStore.getParameterOrDefault(
                        SettingKey.COMMERCE_CURRENCY,
                        "978"
                    ).toInt()
                )
        }

        // Foreign-currency fields are filled only when the protocol flags a foreign currency;
        // otherwise dccAmount, dccCurrency and foreignCode keep their defaults. An alpha code
        // missing from InternalCurrency.byAlpha yields InternalCurrency.Unknown instead of null.
        if (transactionRequest.protocol.hasForeignCurrency) {
            result.dccAmount =
                transactionRequest.protocol.body.foreign.amountText.replace(",", "").toLong()
            val alpha = transactionRequest.protocol.body.foreign.alpha
            result.dccCurrency =
                InternalCurrency.byAlpha[alpha] ?: InternalCurrency.Unknown
            result.foreignCode = transactionRequest.protocol.body.foreign.code
        }

        result.reference = transactionRequest.protocol.body.amount.reference
        result.responseData = transactionRequest.responseData

        // Only accepted results are evaluated. For a denied result, validationMethod keeps its
        // default.
        if (result.result == Decision.ACCEPTED) {
            result.validationMethod = CvmEvaluator.evaluateSignature(
                result.type,
                result.readingType,
                transactionRequest.protocol.header.cvm.type,
                transactionRequest.pinOnline
            )
        }

        // Called after validationMethod, amounts and currencies are set, so whichever of those
        // fields describeResult reads are already filled. Moving this call earlier would hand it
        // defaults.
        result.transactionMethod = CvmEvaluator.describeResult(result)

        // 기부 결과 처리
        if (transactionRequest.donation.hasDonation) {
            val tx = transactionRequest.donation.donationHost
            // A donation flagged on the request but lacking a donationHost produces no
            // donationResult at all.
            if (tx != null) {
                val donationResult = InternalDonationResult()
                donationResult.resultType =
                    if (tx.response.amount.decision == DecisionStatus.ACCEPTED)
                        Decision.ACCEPTED
                    else
                        Decision.DENIED
                donationResult.deniedCode = tx.response.header.deniedCode
                donationResult.deniedDescription = tx.response.header.deniedDescription
                donationResult.bankName = tx.response.body.bankName
                donationResult.authorizationCode = tx.response.body.authorizationCode
                donationResult.operationNumber = tx.response.body.operationNumber
                // Falls back to the donation-specific settings DONATIONS_COMMERCE and
                // DONATIONS_ENTITY, not the commerce settings used for the main transaction.
                donationResult.merchantCode =
                    tx.response.service.merchantCode.ifEmpty { ParameterStore.getParameter(
                        SettingKey.DONATIONS_COMMERCE) }
                donationResult.commerceName =
                    tx.response.body.commerceName.ifEmpty { ParameterStore.getParameter(
                        SettingKey.DONATIONS_ENTITY) }
                donationResult.commerceNumber = tx.response.body.commerceNumber

                // Same date rule as the main transaction: an empty or unparsable dateTime becomes
                // the current local time.
                try {
                    donationResult.dateTime =
                        if (tx.response.service.dateTime.isNotEmpty())
                            ConversionUtils.parseDateTime(
                                tx.response.service.dateTime,
                                "yyyyMMddHHmmss"
                            )
                        else
                            DateTimes.currentLocalDateTime()
                } catch (e: Exception) {
                    donationResult.dateTime = DateTimes.currentLocalDateTime()
                }

                // Donation currency comes from the donation request's amountInfo code. Without
                // amount text, the main request's amount and the configured commerce currency are
                // used, so the donation then carries the main transaction's amount.
                if (tx.response.amount.amountText.isNotEmpty()) {
                    donationResult.amount =
                        tx.response.amount.amountText.replace(",", "").toLong()
                    donationResult.currency =
                        InternalCurrencyFactory.fromCode(tx.request.amountInfo.code.toInt())
                } else {
                    donationResult.amount = transactionRequest.amount
                    donationResult.currency =
                        InternalCurrencyFactory.fromCode(
                            ParameterStore.getParameterOrDefault(
                                SettingKey.COMMERCE_CURRENCY,
                                "978"
                            ).toInt()
                        )
                }

                result.donationResult = donationResult
            }
        }

        return result
    }

    /**
     * 거래 요청 정보 구성
     */
    fun buildTransactionSummary(
        transactionRequest: PaymentRequest,
        device: Connection
    ): InternalTransactionRequest {
        // Builds the request-side view from the same PaymentRequest as buildTransactionRecord, but
        // without a decision, merchantCode, emvSeq, reversal, foreign-currency or donation fields.
        // Bank name, authorization code and operation number are copied whatever the cryptogram
        // type.
        val request = InternalTransactionRequest()

        request.type = transactionRequest.requestType
        request.readingType = transactionRequest.readingType
        request.bankName = transactionRequest.protocol.body.merchant.bankName
        request.authorizationCode = transactionRequest.protocol.body.merchant.authorizationCode
        request.operationNumber = transactionRequest.protocol.body.merchant.operationNumber
        request.commerceName =
            transactionRequest.protocol.body.merchant.name.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_NAME) }
        request.commerceAddress =
            transactionRequest.protocol.body.merchant.address.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_ADDRESS) }
        request.commerceTown =
            transactionRequest.protocol.body.merchant.town.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_TOWN) }
        request.commerceProvince =
            transactionRequest.protocol.body.merchant.province.ifEmpty { ParameterStore.getParameter(
                SettingKey.COMMERCE_PROVINCE) }

        // When the merchant commerceNumber is empty, the request keeps its default.
        if (transactionRequest.protocol.body.merchant.commerceNumber.isNotEmpty())
            request.commerceNumber = transactionRequest.protocol.body.merchant.commerceNumber

        // Same serial-number rule as the record: the !! throws when deviceLabel is empty and the
        // connection has no serial number.
        request.serialNumber =
            transactionRequest.protocol.body.service.deviceLabel.ifEmpty { device.serialNumber!! }

        // An empty or unparsable 14-digit dateTime falls back to the current local time, so
        // datetime is always set.
        try {
            request.datetime =
                if (transactionRequest.protocol.body.service.dateTime.isNotEmpty())
                    ConversionUtils.parseDateTime(
                        transactionRequest.protocol.body.service.dateTime,
                        "yyyyMMddHHmmss"
                    )
                else
                    DateTimes.currentLocalDateTime()
        } catch (e: Exception) {
            request.datetime = DateTimes.currentLocalDateTime()
        }

        request.cardholderName = transactionRequest.protocol.body.merchant.cardholderName
        request.cardPAN = transactionRequest.protocol.body.merchant.cardPan
        request.cardSequenceNumber = transactionRequest.protocol.body.tags.cardSequenceNumber
        request.transactionNumber = transactionRequest.protocol.body.tags.transactionNumber
        request.cardAID = transactionRequest.protocol.body.tags.cardAid
        request.cardAIDLabel = transactionRequest.protocol.body.tags.cardAidLabel

        // Must follow the readingType and cardPAN assignments above, because it reads both back
        // from request.
        request.visaContactless = CvmEvaluator.isVisaContactless(request.readingType, request.cardPAN)

        // Same amount rule as the record: commas are removed before toLong and the header currency
        // is used when text is present. Otherwise the request amount and the configured commerce
        // currency apply.
        if (transactionRequest.protocol.body.amount.amountText.isNotEmpty()) {
            request.amount =
                transactionRequest.protocol.body.amount.amountText.replace(",", "").toLong()
            request.currency =
                InternalCurrencyFactory.fromCode(transactionRequest.protocol.header.amountInfo.code.toInt())
        } else {
            request.amount = transactionRequest.amount
            request.currency =
                InternalCurrencyFactory.fromCode(
                    ParameterStore.getParameterOrDefault(
                        SettingKey.COMMERCE_CURRENCY,
                        "978"
                    ).toInt()
                )
        }

        request.reference = transactionRequest.protocol.body.amount.reference

        return request
    }

    /**
     * 이미지 처리 (BMP, JPG, TIF, GIF 이미지)
     */
    fun extractImage(message: PosMessage, device: Connection): ByteArray? {
        // Any exception in the format checks, copying or unzipping is swallowed and becomes null,
        // the same result as an unsupported format.
        try {
            if (message.imageFormat == StatusCode.PROPRIETARY) {
                // Only these two manufacturer and model pairs accept a PROPRIETARY payload. For any
                // other device it falls through and returns null.
                if ((device.manufacturerCode == ManufacturerRegistry.Verifone.code && device.modelCode == ManufacturerRegistry.Verifone.VerifoneE285.code)
                    || (device.manufacturerCode == ManufacturerRegistry.Pax.code && device.modelCode == ManufacturerRegistry.Pax.PaxA920Pro.code)
                ) {

                    // This rewrites the format on the caller's message as well, so the caller sees
                    // PNG after this returns.
                    message.imageFormat = StatusCode.PNG
                    // copyOf returns a new array, so later changes by the caller do not touch
                    // message.payload; a null payload gives null.
                    return message.payload?.copyOf()
                }
            } else if (message.imageFormat == StatusCode.BMP || message.imageFormat == StatusCode.JPG || message.imageFormat == StatusCode.TIF || message.imageFormat == StatusCode.GIF) {
                return message.payload?.copyOf()
            } else if (message.formatCode == "05" && device.manufacturerCode == ManufacturerRegistry.Verifone.code) {
                // Reached only when imageFormat is neither PROPRIETARY nor one of the four raster
                // formats, formatCode is "05" and the device is from Verifone; any model
                // qualifies. Returns the "image" entry of the unzipped map, or null when unzip
                // returns null or has no such entry.
                val result = ZipExtractor.unzip(message.payload)
                return result?.get("image") // 이미지 응답용
            }
        } catch (_: Exception) {
            return null
        }
        return null
    }

    /**
     * Returns true only when DeviceCatalog knows the model for this connection and that model is
     * printerCapable; an unknown device gives false.
     */
    fun isDeviceOnline(device: Connection): Boolean {
        val model = DeviceCatalog.findModel(device)
        if (model == null || !model.printerCapable) return false
        return true
    }

    /**
     * Maps the session's pending read into a TerminalSession. Each !! on pending throws if it is
     * null at that moment, so pending must stay non-null from the check below to its last access.
     */
    fun buildCardReadResult(cardReadRequest: SessionState): TerminalSession {
        val cardStruct = TerminalSession()

        cardStruct.readingType = cardReadRequest.readingType

        // Without a pending read, only readingType is set: how the card was read.
        if (cardReadRequest.pending == null) return cardStruct

        // cardBin holds the card BIN, or "" when that is null.
        cardStruct.cardBin = cardReadRequest.pending!!.cardBin ?: ""

        // busy starts from the reversal flag, where null counts as false, and may be replaced
        // below for an online read that has both stan and track2.
        cardStruct.busy = cardReadRequest.pending!!.reversal == true

        cardStruct.serviceCode = cardReadRequest.pending!!.cardholderName ?: ""

        // A null offline value also fails this equality, so only an explicit false enters the
        // block. For any other value, token and the track fields keep their defaults.
        if (cardReadRequest.pending!!.offline == false) {
            if (cardReadRequest.pending!!.stan != null && cardReadRequest.pending!!.track2 != null) {
                // Builds a four-digit number from "20" and the last two characters of track2, so a
                // track2 ending in "27" gives 2027. A track2 shorter than two characters still
                // parses ("" gives 20), but a non-digit ending makes toInt throw, and that is not
                // caught here.
                val _path =
                    ("20" + cardReadRequest.pending!!.track2!!.takeLast(2)).toInt()

                cardStruct.token = cardReadRequest.pending!!.stan + "=" + cardReadRequest.pending!!.track2

                // Overrides the reversal-based busy value. With the current year at Y, a value of
                // Y-1 sets busy to true, and Y or later sets it to false.
                cardStruct.busy = _path < DateTimes.currentLocalDateTime().year;
            } else {
                // Without both stan and track2, track1 takes the pending description and token
                // takes the pending reference, each "" when null.
                cardStruct.track1 = cardReadRequest.pending!!.description ?: ""
                cardStruct.token = cardReadRequest.pending!!.reference ?: ""
            }
        }

        return cardStruct
    }
}
