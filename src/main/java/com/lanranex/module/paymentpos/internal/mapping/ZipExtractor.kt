package com.lanranex.module.paymentpos.internal.mapping

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

/**
 * Utilidad para descomprimir archivos ZIP a partir de arrays de bytes.
 *
 * Extrae todas las entradas de un archivo ZIP codificado en un byte array,
 * retornando un mapa de nombres de archivo a sus contenidos descomprimidos.
 */
internal object ZipExtractor {

    /**
     * Descomprime un archivo ZIP y extrae todas sus entradas.
     *
     * Lee cada entrada del ZIP y almacena su contenido en un mapa,
     * utilizando el nombre de la entrada como clave y sus bytes como valor.
     *
     * @param zip Array de bytes que contiene el archivo ZIP.
     * @return Mapa con nombres de archivo como claves y arrays de bytes como valores,
     *         o nulo si la entrada es nula.
     */
    @JvmStatic
    fun unzip(zip: ByteArray?): HashMap<String, ByteArray>? {
        if (zip == null) return null
        val zipMap = HashMap<String, ByteArray>()
        val byteInput = ByteArrayInputStream(zip)
        val zipInput  = ZipInputStream(byteInput)
        // An empty or non-ZIP array yields no entries and therefore an empty map. A corrupt entry
        // throws ZipException to the caller.
        var entry     = zipInput.nextEntry
        while (entry != null) {
            val buffer = ByteArrayOutputStream()
            val tmp    = ByteArray(1024)
            var read: Int
            // read returns -1 at the end of the current entry, not at the end of the archive.
            while (zipInput.read(tmp).also { read = it } != -1) {
                buffer.write(tmp, 0, read)
            }
            buffer.close()
            // When names repeat, the later entry replaces the earlier one. Directory entries map
            // to empty arrays.
            zipMap[entry.name] = buffer.toByteArray()
            entry = zipInput.nextEntry
        }
        zipInput.close()
        byteInput.close()
        return zipMap
    }
}
