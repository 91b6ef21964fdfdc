package com.lanranex.module.paymentpos.internal.mapping

import java.util.Base64

/**
 * Implementación de [StringMapper] que decodifica texto en Base64.
 *
 * Convierte una cadena codificada en Base64 a su texto original UTF-8.
 *
 * @see StringMapper
 */
internal object Base64Decoder : StringMapper {

    /**
     * Decodifica una cadena en Base64 a su texto original.
     *
     * Convierte la cadena Base64 a bytes y los interpreta como UTF-8.
     *
     * @param src Cadena en Base64 a decodificar.
     * @return El texto decodificado.
     * @see StringMapper.map
     * @see Base64
     */
    override fun map(src: String): String {
        // The basic decoder rejects characters outside the standard alphabet, including line
        // breaks, with an IllegalArgumentException that is not caught here.
        val bytes = Base64.getDecoder().decode(src)
        // Malformed UTF-8 is replaced with U+FFFD instead of throwing.
        return bytes.decodeToString()
    }
}
