/*
 * Builds the payment block with id 0xA5 on channel 0x13 as a run of fixed-width fields. String
 * setters pass each value through fitLength with the same width constant that encode() later
 * passes for that slot. Enum setters pass their value through checkValue. encode() reads the
 * private fields and appends them in declaration order, so each field's byte offset is the sum of
 * the widths before it.
 */
package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.lanranex.module.paymentpos.internal.model.CardEntryMode
import com.lanranex.module.paymentpos.internal.model.ConfirmationFlag
import com.lanranex.module.paymentpos.internal.model.CvmRequirement
import com.lanranex.module.paymentpos.internal.model.ModeType

internal class PaymentMessage : Block(
    id = 0xA5.toShort(),
    channel = 0x13.toByte()
) {

    // ------------------------------------------------------------
    // CAMPOS DEL BLOQUE (en orden de serialización)
    // ------------------------------------------------------------

    // Tipo de tarjeta o modo de ingreso
    private val typeLength = 1
    private var type: CardEntryMode = CardEntryMode.NONE

    // Track 2 de la tarjeta
    private val track2Length = 129
    /**
     * track2 reserves 129 bytes and follows the one-byte type, so it spans offsets 1 to 129.
     */
    private var track2 = ""

    // PIN Block
    private val pinBlockLength = 27
    private var pinBlock = ""

    // Key Serial Number
    private val ksnLength = 17
    private var ksn = ""

    // Secuencia de la transacción
    private val sequenceLength = 5
    private var sequence = ""

    // Monto de la transacción
    private val amountLength = 5
    private var amount = ""

    // Moneda
    private val currencyLength = 7
    private var currencyCode = ""

    // Comercio
    private val merchantLength = 7
    private var merchantId = ""

    // Terminal / caja
    private val terminalLength = 5
    private var terminalId = ""

    // Factura
    private val invoiceLength = 7
    private var invoiceNumber = ""

    // Referencia adicional
    private val referenceLength = 5
    private var referenceNumber = ""

    // Descripción / resumen
    private val descriptionLength = 161
    private var description = ""

    // Código de respuesta
    private val responseLength = 3
    private var responseCode = ""

    // Estado del pago
    private var status: ConfirmationFlag = ConfirmationFlag.NO

    // Modo de operación
    private val modeLength = 1
    /**
     * mode is encoded from mode.value.toString() rather than code(), so its one-byte slot holds
     * the text form of value.
     */
    private var mode: ModeType = ModeType.NONE

    // Resultado CVM
    private val resultLength = 1
    private var result: CvmRequirement = CvmRequirement.NONE

    // ------------------------------------------------------------
    // SETTERS
    // ------------------------------------------------------------

    fun setType(value: CardEntryMode) {
        // type and result go through checkValue, while the text fields go through fitLength.
        type = checkValue(value)
    }

    fun setPinBlock(value: String) {
        pinBlock = fitLength(value, pinBlockLength)
    }

    /**
     * amount is fitted to 5 here, and encode() also passes 5 for its slot, so amountLength governs
     * both places.
     */
    fun setAmount(value: String) {
        amount = fitLength(value, amountLength)
    }

    fun setCurrencyCode(value: String) {
        currencyCode = fitLength(value, currencyLength)
    }

    fun setMerchantId(value: String) {
        merchantId = fitLength(value, merchantLength)
    }

    fun setResult(value: CvmRequirement) {
        result = checkValue(value)
    }

    // ------------------------------------------------------------
    // GETTERS
    // ------------------------------------------------------------

    fun getType(): CardEntryMode = type
    /**
     * Only type and result have getters, so callers can read back just the two enum choices.
     */
    fun getResult(): CvmRequirement = result

    // ------------------------------------------------------------
    // SERIALIZACIÓN
    // ------------------------------------------------------------

    override fun encode(): ByteArray {
        var output = byteArrayOf()

        // type opens the block at offset 0, and its code() string is written with width 1 like the
        // text fields.
        output += ConversionUtils.stringToBytes(type.code(), typeLength)
        output += ConversionUtils.stringToBytes(track2, track2Length)
        output += ConversionUtils.stringToBytes(pinBlock, pinBlockLength)
        output += ConversionUtils.stringToBytes(ksn, ksnLength)
        output += ConversionUtils.stringToBytes(sequence, sequenceLength)
        output += ConversionUtils.stringToBytes(amount, amountLength)
        output += ConversionUtils.stringToBytes(currencyCode, currencyLength)
        output += ConversionUtils.stringToBytes(merchantId, merchantLength)
        output += ConversionUtils.stringToBytes(terminalId, terminalLength)
        output += ConversionUtils.stringToBytes(invoiceNumber, invoiceLength)
        output += ConversionUtils.stringToBytes(referenceNumber, referenceLength)
        // The widths before description add up to 215 (1+129+27+17+5+5+7+7+5+7+5), so its 161
        // bytes span offsets 215 to 375.
        output += ConversionUtils.stringToBytes(description, descriptionLength)
        output += ConversionUtils.stringToBytes(responseCode, responseLength)
        // status bypasses stringToBytes and is appended as one raw byte from code().toByte(),
        // after the three-byte response code at 376 to 378, so it lands at 379.
        output += status.code().toByte()
        output += ConversionUtils.stringToBytes(mode.value.toString(), modeLength)
        // result closes the block, and the widths add up to 382 bytes. Inserting or reordering any
        // field shifts every later offset.
        output += ConversionUtils.stringToBytes(result.code(), resultLength)

        return output
    }
}
