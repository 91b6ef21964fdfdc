package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * Mensaje de información del vendor del dispositivo.
 *
 * Bloque ID: 0xB7
 * Channel:   0x02
 */
internal class VendorInfoMessage : Block(
    id = 0xB7.toShort(),
    channel = 0x02.toByte()
) {

    // ------------------------------------------------------------
    // CAMPOS DEL BLOQUE
    // ------------------------------------------------------------

    /** Versión del bloque de información del vendor */
    private val versionLength = 1
    private var version: String = ""

    /** Código identificador del vendor */
    private val vendorCodeLength = 7
    private var vendorCode: String = ""

    /** Payload del bloque */
    private val payloadLength = 256
    private var payload: String = ""

    /** Información adicional del dispositivo */
    private val emvDataLength = 1024
    private var emvData: String = ""

    /** Firma */
    private val signatureLength = 8
    private var signature: String = ""

    // ------------------------------------------------------------
    // SETTERS
    // ------------------------------------------------------------

    fun setVersion(value: String) {
        version = fitLength(value, versionLength)
    }

    fun setVendorCode(value: String) {
        vendorCode = fitLength(value, vendorCodeLength)
    }

    fun setPayload(value: String) {
        // payload and emvData are fitted at set time to 256 and 1024, the same widths that
        // encode() uses for their slots.
        payload = fitLength(value, payloadLength)
    }

    fun setEmvData(value: String) {
        emvData = fitLength(value, emvDataLength)
    }

    // ------------------------------------------------------------
    // SERIALIZACIÓN
    // ------------------------------------------------------------

    override fun encode(): ByteArray {
        // Fields are appended in wire order, and the widths add up to 1296 bytes: 1 + 7 + 256 +
        // 1024 + 8. Moving emvData would shift the signature by 1024 bytes.
        var output = byteArrayOf()

        output += ConversionUtils.stringToBytes(version, versionLength)
        output += ConversionUtils.stringToBytes(vendorCode, vendorCodeLength)
        output += ConversionUtils.stringToBytes(payload, payloadLength)
        output += ConversionUtils.stringToBytes(emvData, emvDataLength)
        output += ConversionUtils.stringToBytes(signature, signatureLength)

        return output
    }
}
