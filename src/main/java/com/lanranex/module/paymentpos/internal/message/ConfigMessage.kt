package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.lanranex.module.paymentpos.internal.model.InterfaceKind
import com.lanranex.module.paymentpos.internal.model.SupportLevel

/**
 * Mensaje de configuración del terminal de pago.
 *
 * Bloque ID: 0xA1
 * Channel:   0x04
 */
internal class ConfigMessage : Block(id = 0xA1.toShort(), channel = 0x04.toByte()) {

    //region ================= Identificación del terminal =================

    private val serialNumberLength = 18
    private var serialNumber: String = ""

    private val firmwareVersionLength = 16
    private var firmwareVersion: String = ""

    private val modelNameLength = 22
    private var modelName: String = ""

    private val vendorNameLength = 21
    private var vendorName: String = ""

    //endregion

    //region ================= Configuración de red =================

    private val ipAddressLength = 15
    private var ipAddress: String = ""

    private val gatewayLength = 15
    private var gateway: String = ""

    private val portLength = 6
    private var port: String = ""

    private val timeoutLength = 8
    private var timeout: String = ""

    //endregion

    //region ================= Configuración funcional =================

    private val merchantNameLength = 11
    private var merchantName: String = ""

    private val flagsLength = 3
    private var flags: String = ""

    //endregion

    //region ================= Seguridad / validación =================

    private val checksumLength = 5
    private var checksum: String = ""

    //endregion

    //region ================= Capacidades de hardware =================

    private val supportLevelLength = 1

    /** Nivel de soporte del dispositivo */
    private var supportLevel: SupportLevel = SupportLevel.NOT_SUPPORTED

    /** Tipo de interfaz física del lector */
    private var interfaceType: InterfaceKind = InterfaceKind.PHYSICAL

    //endregion

    //region ================= Setters =================

    fun setSerialNumber(value: String) {
        // fitLength runs at set time with the same constant that encode() passes to stringToBytes.
        // This keeps the stored value and the slot width tied to one number.
        serialNumber = fitLength(value, serialNumberLength)
    }

    fun setFirmwareVersion(value: String) {
        firmwareVersion = fitLength(value, firmwareVersionLength)
    }

    fun setModelName(value: String) {
        modelName = fitLength(value, modelNameLength)
    }

    fun setVendorName(value: String) {
        vendorName = fitLength(value, vendorNameLength)
    }

    fun setIpAddress(value: String) {
        ipAddress = fitLength(value, ipAddressLength)
    }

    fun setGateway(value: String) {
        gateway = fitLength(value, gatewayLength)
    }

    fun setPort(value: String) {
        port = fitLength(value, portLength)
    }

    fun setTimeout(value: String) {
        timeout = fitLength(value, timeoutLength)
    }

    fun setMerchantName(value: String) {
        merchantName = fitLength(value, merchantNameLength)
    }

    fun setSupportLevel(value: SupportLevel) {
        // The support level is encoded with supportLevelLength, so that constant sets the width of
        // this field. interfaceType does not use it and is always written as one raw byte.
        supportLevel = checkValue(value)
    }

    fun setInterfaceType(value: InterfaceKind) {
        interfaceType = checkValue(value)
    }

    //endregion

    //region ================= Serialización =================

    override fun encode(): ByteArray {
        // Fields are appended in wire order, and moving a line shifts every later field. The
        // widths add up to 142 bytes: 140 for the eleven string fields, one for support level and
        // one for interface type.
        var output = byteArrayOf()

        output += ConversionUtils.stringToBytes(serialNumber, serialNumberLength)
        output += ConversionUtils.stringToBytes(firmwareVersion, firmwareVersionLength)
        output += ConversionUtils.stringToBytes(modelName, modelNameLength)
        output += ConversionUtils.stringToBytes(vendorName, vendorNameLength)
        output += ConversionUtils.stringToBytes(ipAddress, ipAddressLength)
        output += ConversionUtils.stringToBytes(gateway, gatewayLength)
        output += ConversionUtils.stringToBytes(port, portLength)
        output += ConversionUtils.stringToBytes(timeout, timeoutLength)
        output += ConversionUtils.stringToBytes(merchantName, merchantNameLength)

        output += ConversionUtils.stringToBytes(flags, flagsLength)
        output += ConversionUtils.stringToBytes(checksum, checksumLength)

        // Nivel de soporte
        output += ConversionUtils.stringToBytes(supportLevel.code(), supportLevelLength)

        // Tipo de interfaz
        output += interfaceType.code().toByte()

        return output
    }

    //endregion
}
