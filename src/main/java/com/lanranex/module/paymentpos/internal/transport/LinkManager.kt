/*
 * Connects a single socket link to the first reachable host in a candidate list that a subclass
 * fills in setup(), which runs during construction. Subclasses call tryConnect before the send and
 * receive helpers, which report failure as false, null or an empty string.
 */
package com.lanranex.module.paymentpos.internal.transport

import com.lanranex.module.paymentpos.internal.mapping.SocketConnection

abstract class LinkManager {

    protected val entries = ArrayList<Candidate>()

    abstract fun setup()

    private var link: SocketConnection? = null

    init { setup() }

    protected suspend fun tryConnect(): Boolean {
        // Entries are tried in list order, and the first one that reports connected wins; an
        // exception from an attempt is discarded and the next entry is tried.
        for (c in entries) {
            try {
                link = SocketConnection(c.host, c.port)
                link?.connect(timeoutMs = 10_000)
                if (link?.isConnected() == true) return true
            } catch (e: Exception) {}
        }
        // Reached when entries is empty or no candidate connected.
        return false
    }

    protected suspend fun disconnect() {
        link?.close()
    }

    protected suspend fun sendString(data: String): Boolean {
        return send(data.encodeToByteArray())
    }

    protected suspend fun send(data: ByteArray): Boolean {
        return try {
            // Before any connection attempt, link is null, and the resulting exception becomes
            // false.
            link!!.write(data)
            true
        } catch (e: Exception) {
            false
        }
    }

    protected suspend fun receiveBytes(length: Int): ByteArray? {
        return try {
            link!!.read(length, 0)
        } catch (e: Exception) {
            null
        }
    }

    protected suspend fun receiveString(): String {
        val raw = receive()
        // A failed read (null) and a zero-length read both give "".
        return if (raw != null && raw.isNotEmpty()) raw.decodeToString() else ""
    }

    protected suspend fun receive(): ByteArray? {
        return receiveBytes(4096)
    }
}
