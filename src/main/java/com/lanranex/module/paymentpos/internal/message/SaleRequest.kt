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
    private val operationNumberLength = 5
    private var operationNumber: String = ""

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
    private var customerReference: String = ""
    private val customerReferenceLength = 33

    //endregion

    //region ================= Configuración comercial =================

    /** Tipo de cliente */
    private val customerTypeLength = 1
    private var customerType: CustomerType = CustomerType.CIT

    //endregion

    //region ================= Getters =================

    fun getOperationNumber(): String = operationNumber
    /**
     * The getters return the value as fitLength left it, which may differ from the string passed
     * to the setter.
     */
    fun getAuthCode(): String = authCode
    fun getCustomerReference(): String = customerReference

    //endregion

    //region ================= Setters =================

    fun setOperationNumber(value: String) {
        operationNumber = fitLength(value, operationNumberLength)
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

    fun setCustomerReference(value: String) {
        customerReference = fitLength(value, customerReferenceLength)
    }

    //endregion

    //region ================= Serialización =================

    override fun encode(): ByteArray {
        // Wire order is operation number, auth code, operation type, flag, customer reference and customer type.
        // The widths add up to 54 bytes: 5 + 13 + 1 + 1 + 33 + 1.
        var output = byteArrayOf()

        output += ConversionUtils.stringToBytes(operationNumber, operationNumberLength)
        output += ConversionUtils.stringToBytes(authCode, authCodeLength)

        // transactionType has no length constant and is written as one raw byte. customerType, by
        // contrast, goes through stringToBytes with customerTypeLength.
        output += transactionType.code
        output += ConversionUtils.stringToBytes(flag, flagLength)

        output += ConversionUtils.stringToBytes(customerReference, customerReferenceLength)
        output += ConversionUtils.stringToBytes(customerType.code(), customerTypeLength)

        return output
    }

    //endregion
}
