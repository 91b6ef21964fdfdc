/*
 * Builds the payload for response 4900, which uses double length. The payload is a two-character
 * target code, then the file name prefixed by its two-digit length, then the content size as eight
 * digits, then the raw content bytes.
 */
package com.lanranex.module.paymentpos.internal.messages2

import io.ktor.utils.io.core.toByteArray
import com.lanranex.module.paymentpos.internal.protocol.LengthMode

class FileTransferMessage : BaseResponse(code = "4900", isDoubleLength = true, lengthMode = LengthMode.DOUBLE_LENGTH) {

    /**
     * Tipo de mensaje
     *
     * Lenght 2 bytes
     */
    var type: FileTarget = FileTarget.SCREEN
    var fileName: String = ""
    var fileContent: ByteArray = byteArrayOf()

    override fun buildPayload(): ByteArray {

        val stringBuilder = StringBuilder()

        stringBuilder.append(type.code)

        // A 12-character name is written as "12" followed by the name.
        fileName.let {
            stringBuilder.append(
                it.length.toString()
                    .padStart(2, '0')
            )
            stringBuilder.append(it)
        }

        // The size counts bytes of fileContent, so a 1500-byte file gives "00001500".
        stringBuilder.append(
            fileContent.size
                .toString()
                .padStart(8, '0')
        )

        // El contenido del archivo va a continuación de la cabecera
        return stringBuilder
            .toString()
            .toByteArray(Charsets.ISO_8859_1) + fileContent

    }


    enum class FileTarget(val code: String) {

        PRINTER("01"),

        SCREEN("02");

    }
}
