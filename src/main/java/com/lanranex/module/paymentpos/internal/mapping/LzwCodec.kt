package com.lanranex.module.paymentpos.internal.mapping

/**
 * Implementación del algoritmo de compresión y descompresión LZW (Lempel-Ziv-Welch).
 *
 * Codifica y decodifica secuencias de bytes utilizando un diccionario dinámico
 * de hasta 4096 códigos que crece con el contenido procesado.
 */
internal object LzwCodec {

    /**
     * Codes are 12 bits wide. Codes 0-255 stand for single bytes and 256-4095 for learned
     * sequences, so at most 3840 entries are ever added.
     */
    private const val CODE_LEN      = 4096
    /**
     * This is larger than the 3840 possible entries, so linear probing always reaches a free slot.
     */
    private const val HASH_SIZE     = 4099

    /**
     * Slot del tabla hash para compresión.
     *
     * Almacena una clave (prefix + byte combinados) y el código resultante.
     */
    internal class TableSlot {
        var key: Int = 0
        var code: Int = 0
    }

    /**
     * Entrada del diccionario para descompresión.
     *
     * Almacena el código de prefijo y el byte de sufijo que completa la secuencia.
     */
    internal class DictEntry {
        var prefix: Int = 0
        var suffix: Int = 0
    }

    /**
     * Estado de lectura y escritura de códigos de 12 bits.
     *
     * Gestiona:
     * - [pos]: Posición actual en el array de datos.
     * - [nibble]: Bits residuales no procesados.
     * - [pending]: Indicador de si hay bits pendientes.
     * - [stack]: Pila para reconstrucción de secuencias.
     * - [top]: Tope de la pila.
     */
    internal class BitReader {
        var pos: Int = 0
        var nibble: Int = -1
        var pending: Boolean = false
        val stack: IntArray = IntArray(CODE_LEN)
        var top: Int = -1
    }

    /**
     * Buffer de salida para acumular bytes durante compresión o descompresión.
     */
    internal class OutputBuffer {
        var bytes: ByteArray = ByteArray(0)
    }

    /**
     * Comprime un array de bytes usando el algoritmo LZW.
     *
     * Construye un diccionario dinámico basado en las secuencias observadas
     * y las codifica como códigos de 12 bits. El array comprimido es típicamente
     * más pequeño que el original cuando hay secuencias repetidas.
     *
     * @param input Array de bytes a comprimir.
     * @return Array comprimido, o un vacío si ocurre un error.
     * @see decompress
     */
    fun compress(input: ByteArray): ByteArray {
        return try {
            val output = OutputBuffer()
            runCompress(input, output)
            output.bytes
        } catch (e: Exception) {
            ByteArray(0)
        }
    }

    private fun runCompress(input: ByteArray, output: OutputBuffer) {
        // A key of -1 marks an empty slot. Real keys are never negative, because the largest is
        // (4095 shl 8) + 255.
        val table     = Array(HASH_SIZE) { TableSlot().apply { key = -1 } }
        val bitReader = BitReader()

        // Registrar los códigos directos (0-255) con clave -1
        for (i in 0 until 256) {
            addEntry(table, -1, i)
        }

        var nextCode = 256
        // Empty input produces an empty result, the same as a failure.
        if (input.isEmpty()) return

        var prefix = input[bitReader.pos++].toInt() and 0xFF
        while (bitReader.pos < input.size) {
            val b = input[bitReader.pos++].toInt() and 0xFF
            // The key packs the current code and the next byte. For example, prefix 0x141 with
            // byte 0x42 gives 0x14142.
            val key  = (prefix shl 8) + b
            val slot = findSlot(table, key)
            val found = if (table[slot].key == -1) -1 else {
                if (table[slot].key == key) table[slot].code else -1
            }

            if (found == -1) {
                // emitCode flips pending on each call, so two 12-bit codes share three output
                // bytes.
                bitReader.pending = emitCode(prefix, bitReader, output)
                // Once 4096 codes exist, the dictionary stops growing. The decoder applies the
                // same limit, so both sides keep identical tables.
                if (nextCode < CODE_LEN) {
                    addEntry(table, (prefix shl 8) + b, nextCode++)
                }
                prefix = b
            } else {
                prefix = found
            }
        }
        bitReader.pending = emitCode(prefix, bitReader, output)
        if (bitReader.pending) {
            // An odd number of codes leaves one nibble behind. This byte completes the final
            // three-byte group so readCode can rebuild the last code.
            output.bytes += (bitReader.nibble shl 4).toByte()
        }
    }

    private fun addEntry(table: Array<TableSlot>, key: Int, code: Int) {
        val slot = findSlot(table, key)
        when {
            table[slot].key == -1     -> { table[slot].key = key; table[slot].code = code }
            table[slot].key == key    -> throw Exception("LZW, duplicate value")
            else                      -> throw Exception("LZW, table full")
        }
    }

    // Sondeo lineal: devuelve el slot libre o el que contiene la clave
    private fun findSlot(table: Array<TableSlot>, key: Int): Int {
        var start = key % HASH_SIZE
        // Only the key -1 produces a negative remainder.
        if (start < 0) start = 0
        var slot  = start
        do {
            if (table[slot].key == -1)    return slot
            if (table[slot].key == key)   return slot
            slot = (slot + 1) % HASH_SIZE
        } while (slot != start)
        return slot
    }

    private fun emitCode(code: Int, reader: BitReader, output: OutputBuffer): Boolean {
        return if (reader.pending) {
            // For example, codes 0x123 then 0x456 are written as bytes 0x12, 0x34, 0x56.
            val loByte = code and 0xFF
            val hiByte = (reader.nibble shl 4) + (code shr 8)
            output.bytes += hiByte.toByte()
            output.bytes += loByte.toByte()
            !reader.pending
        } else {
            reader.nibble = code and 0x0F
            output.bytes += (code shr 4).toByte()
            !reader.pending
        }
    }

    /**
     * Descomprime un array de bytes previamente comprimido con algoritmo LZW.
     *
     * Reconstruye el diccionario dinámico usado durante compresión y
     * decodifica los códigos de 12 bits a la secuencia original.
     *
     * @param input Array comprimido con LZW a descomprimir.
     * @return Array descomprimido, o un vacío si ocurre un error.
     * @see compress
     */
    fun decompress(input: ByteArray): ByteArray {
        return try {
            val output = OutputBuffer()
            runDecompress(input, output)
            output.bytes
        } catch (e: Exception) {
            ByteArray(0)
        }
    }

    private fun runDecompress(input: ByteArray, output: OutputBuffer) {
        val dict      = arrayOfNulls<DictEntry>(CODE_LEN)
        val bitReader = BitReader()
        var nextCode  = 256

        var prevCode = readCode(input, bitReader)
        // Empty input yields an empty result.
        if (prevCode < 0) return

        // The first code is always a raw byte, because the encoder emits the first input byte
        // before any pair entry can match.
        bitReader.top = 0
        bitReader.stack[bitReader.top] = prevCode
        output.bytes += bitReader.stack[bitReader.top].toByte()

        while (true) {
            val code = readCode(input, bitReader)
            if (code < 0) break

            // This code is not defined yet: the encoder created it and used it immediately. Its
            // string is the previous string plus that string's first byte, which is stack[top].
            if (code >= nextCode) {
                dict[nextCode] = DictEntry().apply {
                    prefix = prevCode
                    suffix = bitReader.stack[bitReader.top]
                }
                nextCode++
                emitString(dict, code, bitReader, output)
            } else {
                emitString(dict, code, bitReader, output)
                // This stop point must match the encoder's, or the codes will drift apart.
                if (nextCode < CODE_LEN) {
                    dict[nextCode++] = DictEntry().apply {
                        prefix = prevCode
                        suffix = bitReader.stack[bitReader.top]
                    }
                }
            }
            prevCode = code
        }
    }

    private fun readCode(input: ByteArray, reader: BitReader): Int {
        if (reader.pos >= input.size) return -1
        val b1 = input[reader.pos++].toInt() and 0xFF
        return if (reader.pending) {
            reader.pending = false
            (reader.nibble shl 8) + b1
        } else {
            // If a group is cut short, this read goes out of bounds and decompress returns an
            // empty array.
            val b2 = input[reader.pos++].toInt() and 0xFF
            reader.pending = true
            reader.nibble = b2 and 0x0F
            (b1 shl 4) + (b2 shr 4)
        }
    }

    private fun emitString(
        dictionary: Array<DictEntry?>,
        code: Int,
        reader: BitReader,
        output: OutputBuffer
    ) {
        reader.top = -1
        var remaining = code
        // Codes below 256 are raw bytes and end the chain. An undefined code hits !! and causes
        // decompress to return an empty array.
        while (remaining >= 256) {
            reader.stack[++reader.top] = dictionary[remaining]!!.suffix
            remaining = dictionary[remaining]!!.prefix
        }
        reader.stack[++reader.top] = remaining
        // El tope se conserva: apunta al primer byte de la secuencia emitida
        var index = reader.top
        do {
            output.bytes += reader.stack[index--].toByte()
        } while (index >= 0)
    }
}
