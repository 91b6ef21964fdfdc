package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.lanranex.module.paymentpos.internal.model.CustomerType
import com.lanranex.module.paymentpos.internal.model.OperationType

/**
 * Mensaje de solicitud de transacción de venta.
 *
 * Bloque ID: 0xA2
 * Channel:   0x04
 */
internal class SaleRequest : Block(
    id = 0xA2.toShort(),
    channel = 0x04.toByte()
) {

    //region ================= Identificación de la transacción =================

    /** Referencia del comercio asociada a la transacción */
    private val merchantReferenceLength = 5
    private var merchantReference: String = ""

    /** Código de autorización */
    private val authCodeLength = 13
    private var authCode: String = ""

    //endregion

    //region ================= Configuración de la transacción =================

    /** Tipo de operación solicitada */
    private var transactionType: OperationType = OperationType.SALE
    private val flagLength = 1

    /** Flags funcionales de procesamiento */
    private var flag: String = ""

    /** Descripción de la transacción */
    private var description: String = ""
    private val descriptionLength = 33

    //endregion

    //region ================= Configuración comercial =================

    /** Tipo de cliente */
    private val customerTypeLength = 1
    private var customerType: CustomerType = CustomerType.CIT

    //endregion

    //region ================= Getters =================

    fun getMerchantReference(): String = merchantReference
    /**
     * The getters return the value as fitLength left it, which may differ from the string passed
     * to the setter.
     */
    fun getAuthCode(): String = authCode
    fun getDescription(): String = description

    //endregion

    //region ================= Setters =================

    fun setMerchantReference(value: String) {
        merchantReference = fitLength(value, merchantReferenceLength)
    }

    fun setAuthCode(value: String) {
        authCode = fitLength(value, authCodeLength)
    }

    fun setTransactionType(value: OperationType) {
        // If this setter is never called, the default SALE is encoded.
        transactionType = checkValue(value)
    }

    fun setFlag(value: String) {
        flag = fitLength(value, flagLength)
    }

    fun setDescription(value: String) {
        description = fitLength(value, descriptionLength)
    }

    //endregion

    //region ================= Serialización =================

    override fun encode(): ByteArray {
        // Wire order is reference, auth code, operation type, flag, description and customer type.
        // The widths add up to 54 bytes: 5 + 13 + 1 + 1 + 33 + 1.
        var output = byteArrayOf()

        output += ConversionUtils.stringToBytes(merchantReference, merchantReferenceLength)
        output += ConversionUtils.stringToBytes(authCode, authCodeLength)

        // transactionType has no length constant and is written as one raw byte. customerType, by
        // contrast, goes through stringToBytes with customerTypeLength.
        output += transactionType.code
        output += ConversionUtils.stringToBytes(flag, flagLength)

        output += ConversionUtils.stringToBytes(description, descriptionLength)
        output += ConversionUtils.stringToBytes(customerType.code(), customerTypeLength)

        return output
    }

    //endregion

    companion object
}
