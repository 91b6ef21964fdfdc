package com.lanranex.module.paymentpos.internal.mapping

import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Gestor de conexiones TCP/IP para comunicación con el terminal de pago.
 *
 * Proporciona capacidades completas de conexión socket:
 * - Establecer y cerrar conexiones con timeout
 * - Leer y escribir bytes con streams
 * - Verificar estado de conexión
 *
 * @property host Dirección IP o nombre de host del dispositivo remoto.
 * @property port Puerto TCP del dispositivo remoto.
 * @see connect
 * @see close
 * @see read
 * @see write
 */
internal class SocketConnection(
    private val host: String,
    private val port: Int
) {

    private var socket: Socket? = null
    private var output: OutputStream? = null
    private var input: InputStream? = null

    /**
     * Establece una conexión con el dispositivo remoto.
     *
     * Crea una nueva conexión socket con un tiempo máximo de espera y
     * obtiene los streams de entrada y salida para lectura/escritura.
     *
     * @param timeoutMs Tiempo máximo en milisegundos para establecer conexión.
     * @return Verdadero si la conexión fue exitosa, falso si falló o hubo excepción.
     * @see close
     */
    fun connect(timeoutMs: Int): Boolean {
        return try {
            socket = Socket()
            // A timeoutMs of 0 waits without limit. Unknown hosts, refusals and timeouts all
            // return false, leaving an unconnected socket in place.
            socket?.connect(InetSocketAddress(host, port), timeoutMs)
            input  = socket?.getInputStream()
            output = socket?.getOutputStream()
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Cierra la conexión socket y todos los streams asociados.
     *
     * Libera todos los recursos y restablece los campos a nulo.
     * No lanza excepciones si el socket ya está cerrado o es nulo.
     *
     * @see connect
     */
    fun close() {
        try {
            // Errors during closing are ignored. The fields are always cleared afterwards, so
            // connect can be called again.
            output?.close(); input?.close(); socket?.close()
        } catch (e: Throwable) { }
        output = null; input = null; socket = null
    }

    /**
     * Envía bytes al dispositivo remoto a través del socket.
     *
     * Escribe el contenido del array a través del stream de salida.
     *
     * @param bytes Array de bytes a enviar.
     * @return Verdadero si la escritura fue exitosa, falso si hubo excepción.
     * @see read
     */
    fun write(bytes: ByteArray): Boolean {
        return try {
            output?.write(bytes)
            true
        } catch (e: Throwable) { false }
    }

    /**
     * Lee bytes del dispositivo remoto a través del socket.
     *
     * Lee un máximo de bytes del stream de entrada. Deshabilita el timeout
     * de lectura del socket.
     *
     * @param maxBytes Cantidad máxima de bytes a leer.
     * @param timeoutMs Tiempo máximo en milisegundos para completar lectura (actualmente no usado).
     * @return Array de bytes leídos, o nulo si hubo error o la conexión se cerró.
     * @see write
     */
    fun read(maxBytes: Int, timeoutMs: Int): ByteArray? {
        // A timeout of 0 makes read block until data arrives or the stream ends.
        socket?.soTimeout = 0
        return try {
            val buf  = ByteArray(maxBytes)
            // At end of stream read returns -1, and copyOfRange then throws, so a closed peer
            // yields null.
            val read = input?.read(buf) ?: return null
            buf.copyOfRange(0, read)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Comprueba el estado del buffer de entrada.
     *
     * @return Verdadero si no hay stream de entrada o si hay bytes disponibles para leer,
     *         falso si el stream no tiene bytes disponibles.
     */
    fun hasInput(): Boolean {
        val available = input?.available() ?: return true
        return available != 0
    }

    /**
     * Verifica si el socket está conectado al dispositivo remoto.
     *
     * @return Verdadero si el socket está abierto y conectado, falso en caso contrario.
     */
    fun isConnected(): Boolean {
        // Socket.isConnected stays true after the peer disconnects. It turns false only once
        // close() has cleared the field.
        return socket?.isConnected ?: false
    }
}
