/*
 * Runs one update session with a host: it connects to one of up to five configured addresses,
 * sends a greeting describing the device, and acts on the host's reply. The reply can be a date, a
 * lock, or a count of software or parameter files. For files, each one is acknowledged, read in
 * chunks and hash-checked before the session closes with a FIN exchange. runUpdate drives the
 * whole sequence and leaves the outcome in result, replacing it with an error whose state depends
 * on how far the session got.
 */
package com.lanranex.module.paymentpos.internal.hostupdate

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.connection.ConnectionState
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.extras.UpdateResultLock
import com.lanranex.module.paymentpos.internal.extras.UpdateFile
import com.lanranex.module.paymentpos.internal.extras.UpdateFilesResult
import com.lanranex.module.paymentpos.internal.extras.UpdateResultDatetime
import com.lanranex.module.paymentpos.internal.extras.UpdateResultError
import com.lanranex.module.paymentpos.internal.extras.UpdateResult
import com.lanranex.module.paymentpos.internal.settings.Backend
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.transport.Candidate
import com.lanranex.module.paymentpos.internal.transport.LinkManager
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

class HostUpdateSession(
    private val device: Connection,
    private val selectedBackend: Backend,
    private val useLatestEndpoint: Boolean
) : LinkManager() {

    /**
     * Set by handshake, filled with files by transferFiles, and overwritten with an error by
     * runUpdate on failure.
     */
    var result: UpdateResult? = null
        private set

    override fun setup() {
        // Each of the five slots has its own IP key (suffix _1 to _5) but shares one port key; a
        // non-numeric port throws here.
        for (i in 1..5) {
            val ipHost = ParameterStore.instance.getValue("${SettingKey.UPDATE_HOST_IP.name}_$i")
            val portStr = ParameterStore.instance.getValue(SettingKey.UPDATE_HOST_PORT.name)
            if (ipHost.isNotEmpty() && portStr.isNotEmpty()) {
                entries.add(Candidate(ipHost, portStr.toInt()))
            }
        }
    }

    suspend fun runUpdate(): Boolean {
        // Progress marker: 0 not connected, 1 connected, 2 files announced, 3 locked, 99 ready to
        // finish.
        var successStage = 0
        var allFilesReceived = false

        try {
            if (tryConnect()) {
                successStage = 1
                if (handshake()) {
                    if (result is UpdateResultDatetime) {
                        successStage = 99 // Only a date was sent; go straight to finishing
                    } else if (result is UpdateFilesResult) {
                        successStage = 2 // Ready to transfer files
                    } else if (result is UpdateResultLock) {
                        // Handshake can return true with an unrecognised tag, leaving the stage at
                        // 1.
                        successStage = 3 // Locked: the lock result is kept and nothing follows
                    }
                }
            }

            if (successStage == 2) {
                if (transferFiles()) {
                    successStage = 99
                }
            }

            if (successStage == 99) {
                finish()
                allFilesReceived = true
            }
        } catch (e: Exception) {
            // Any failure ends the session as unsuccessful
        }

        // Runs whether or not an exception was thrown.
        disconnect()

        if (!allFilesReceived) {
            result = when (successStage) {
                0 -> UpdateResultError(ConnectionState.UNABLE_TO_CONNECT)
                1, 2, 99 -> UpdateResultError(ConnectionState.PERFORMING_PROTOCOL)
                else -> result
            }
        }

        return allFilesReceived
    }

    private suspend fun handshake(): Boolean {
        val builder = StringBuilder("ECOTCG#")
        builder.append("${device.serialNumber}#")
        builder.append("${device.softwareVersion}#")
        builder.append("${device.manufacturerCode}|${device.modelCode}#")
        builder.append(if (selectedBackend == Backend.PUP) "FINANPUP#" else "FINANEMV#")
        builder.append("E#")
        builder.append("0#")
        builder.append("#")
        // The final flag is "1" when the store is unconfigured or the latest endpoint is
        // requested, otherwise "0".
        builder.append((if (ParameterStore.instance.isUnconfigured() || useLatestEndpoint) "1" else "0") + "#")

        val greeting = builder.toString()
        if (!sendString(greeting)) return false

        val response = receiveString()
        if (!response.startsWith("SRVTCG")) return false

        val tokens = response.split("#")
        // For example, "SRVTCG#FILE#3#" splits into SRVTCG, FILE, 3 and an empty token, giving a
        // parameter result with count 3. An unknown tag leaves result unchanged.
        when (tokens[1]) {
            "DATE" -> result = UpdateResultDatetime(ConversionUtils.parseDateTime(tokens[2], "ddMMyyHHmmss"))
            "LOCK" -> result = UpdateResultLock()
            "SFTW" -> result = UpdateFilesResult(UpdateFilesResult.ResultType.SOFTWARE, tokens[2].toInt())
            "FILE" -> result = UpdateFilesResult(UpdateFilesResult.ResultType.PARAMETERS, tokens[2].toInt())
        }
        return true
    }

    private suspend fun transferFiles(): Boolean {
        val filesResult = result as UpdateFilesResult
        val ackString = "ECOTCG#OK#"

        // The range is fixed at the starting count, so decrementing count below does not shorten
        // the loop; with count 3, it runs three times and count ends at 0.
        for (i in 0 until filesResult.count) {
            if (!sendString(ackString)) return false

            val response = receiveString()
            if (response.isEmpty()) return false

            // The header's fields are passed to UpdateFile, and its size sets how many bytes the
            // loop below reads.
            val tokens = response.split("#")
            val fileInfo = UpdateFile(tokens[1], tokens[2].toInt(), tokens[3])

            // The second acknowledgement asks for the file body after its header.
            if (!sendString(ackString)) return false

            var totalRead = 0
            while (totalRead < fileInfo.size) {
                val chunk = receive() ?: return false
                if (chunk.isEmpty()) return false
                fileInfo.appendData(chunk, chunk.size)
                totalRead += chunk.size
            }

            if (!fileInfo.verifyHash()) return false

            filesResult.addFile(fileInfo)
            filesResult.count--
        }

        return true
    }

    private suspend fun finish(): Boolean {
        val finMsg = "ECOTCG#FIN#"
        if (!sendString(finMsg)) return false

        val response = receiveString()
        // Only an exact match counts, but runUpdate does not check this return value.
        return response == "SRVTCG#FIN#"
    }
}
