/*
 * Sends a serialized device request to one of the configured hosts and reads back a checksummed
 * response frame over the inherited link. setup fills the candidate host list from stored
 * settings. exchange then runs five steps in order: build the request, connect, send with an ACK
 * handshake, receive and verify a frame, and parse it. It repeats that sequence up to three times.
 * The parsed response and the error code of the failing step are kept in response and state, which
 * isAccepted and isAcceptedWithText read afterwards.
 */
package com.lanranex.module.paymentpos.internal.checksum

import com.lanranex.module.paymentpos.internal.decision.DecisionStatus
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.requests.RequestBuilder.DeviceRequestBuilder
import com.lanranex.module.paymentpos.internal.requests.TagListFrame.TagListBuilder
import com.lanranex.module.paymentpos.internal.settings.ErrorCode
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.transport.Candidate
import com.lanranex.module.paymentpos.internal.transport.LinkManager
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

//  Envia la peticion serializada al host y recibe la respuesta por tramas
internal class HostClient private constructor(request: DeviceRequestBuilder) : LinkManager() {

    constructor() : this(DeviceRequestBuilder())

    var request : DeviceRequestBuilder = request
        private set

    private val stx = ControlChar.STX.value
    private val etx = ControlChar.ETX.value

    private val ack = ControlChar.ACK.value
    private val nak = ControlChar.NAK.value


    var state : ErrorCode? = null
        private set
    // Los parsers de las respuestas
    var response        : TagListBuilder = TagListBuilder()
        private set


    /**
     * Reads up to five host IPs, keyed by the setting name with suffix _1 to _5, each paired with
     * the one shared port. A slot is skipped when its IP or the port is empty, and a non-numeric
     * port makes toInt throw.
     */
    override fun setup() {
        // Host default settings
        for (index in 1..5) {
            val hostIP = ParameterStore.instance
                .getValue(SettingKey.DELCO_HOST_IP.name + "_" + index)
            val hostPort = ParameterStore.instance
                .getValue(SettingKey.DELCO_HOST_PORT.name)
            if (hostIP.isNotEmpty() and hostPort.isNotEmpty())
                entries.add(Candidate(hostIP, hostPort.toInt()))
        }
    }

    suspend fun exchange() : Boolean {

        lateinit var serializedRequest : ByteArray
        lateinit var serializedResponse : ByteArray
        var finished = false

        // Each task returns true to let the next one run. step counts the tasks that passed, so it
        // indexes errorCodes at the one that failed: a failed receive stops with step 3 and sets
        // HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME. serializedResponse is read only by the parse task,
        // after the receive task has assigned it.
        val tasks = arrayOf(
            suspend {
                serializedRequest = request.build()
                serializedRequest.isNotEmpty()
            },
            suspend { tryConnect() },
            suspend { txInputFrame(serializedRequest) },
            suspend { serializedResponse = rxOutputFrame();  serializedResponse.isNotEmpty() },
            suspend {
                val parsed = TagListBuilder()
                parsed.parse(serializedResponse)
                response = parsed
                finished = true
                true
            },
        )

        val errorCodes = arrayOf(
            ErrorCode.HOST_PROTOCOL_PROCESSING_INPUT_DATA,
            ErrorCode.HOST_PROTOCOL_CONNECTING_TO_HOST,
            ErrorCode.HOST_PROTOCOL_SENDING_INPUT_FRAME,
            ErrorCode.HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME,
            ErrorCode.HOST_PROTOCOL_PARSING_OUTPUT_DATA
        )

        // There are at most three attempts. An exception sets retries to 0, which becomes -1 after
        // the decrement and ends the loop, but state is still set from the step reached.
        // disconnect runs after every attempt, whether it succeeded or not.
        var step: Int
        var retries = 3
        do {
            step = 0
            try {
                for (task in tasks) {
                    if (task()) {
                        step++
                    }
                    else break
                }
            }
            catch(e: Exception) {
                // Forzamos una desconexion del host en caso de caida de la red
                retries = 0
            }

            disconnect()

            if (finished) {
                retries = 0
            } else {
                retries--
                state = errorCodes[step]
            }
        } while (retries > 0)

        return finished
    }

    /**
     * Sends the frame up to four times. A send counts only when the host answers with ACK as its
     * first byte and our own ACK is then sent back.
     */
    private suspend fun txInputFrame(data: ByteArray) : Boolean {
        var retries = 4
        while(retries > 0) {
            retries--
            if (send(data)) {
                // Validamos caracter de ACK
                val reply = receive()
                if (reply != null && reply.isNotEmpty() && reply[0] == ack) {
                    if (send(byteArrayOf(ack)))
                        return true
                }
            }
        }
        return false
    }

    /**
     * Receives up to four times. A valid frame is acknowledged and returned; if that ACK fails to
     * send, receiving continues. An invalid frame gets a NAK asking for a resend. An empty array
     * is returned if the NAK cannot be sent or the retries run out.
     */
    private suspend fun rxOutputFrame() : ByteArray {
        var retries = 4
        while(retries > 0) {
            retries--
            val frame = receive()
            if (frame != null && frame.isNotEmpty())
            {
                if (verifyFrameCheckSum(frame)) {
                    if (send(byteArrayOf(ack)))
                    {
                        return frame
                    }
                }
                else
                {
                    if (!send(byteArrayOf(nak)))
                    {
                        return byteArrayOf()
                    }
                }
            }
        }
        return byteArrayOf()
    }

    /**
     * Expects STX first, ETX third from the end and a two-byte CRC16 last, computed over every
     * byte before it including ETX. The length read at offset 1 must equal the frame size minus 8,
     * so a 20-byte frame must declare 12. Frames of 8 bytes or fewer fail.
     */
    private fun verifyFrameCheckSum(frs:ByteArray) : Boolean {
        if (frs.size > 8) {
            if (frs[0] == stx && frs[frs.size-3] == etx) {
                val crcCheckSum = frs.copyOfRange(frs.size - 2, frs.size)
                if (Crc16.matchesChecksum(frs, 0, frs.size - 2, crcCheckSum)) {
                    val frameSize = ConversionUtils.bytesToInt(frs, 1)
                    if (frameSize == frs.size - 8) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * This requires no display text, so it never holds together with isAcceptedWithText.
     */
    fun isAccepted(): Boolean {
        // Accepted here means the result TLV says ACCEPTED and the receipt carries a non-empty
        // authorization code. The display data may be absent or empty.
        if (response.getResultTlv().isPresent() &&
            response.getResultTlv().result == DecisionStatus.ACCEPTED &&
            response.getReceiptTlv().isPresent() &&
            response.getReceiptTlv().authorizationCode.isNotEmpty() &&
            !(response.getDisplayTlv().isPresent() && response.getDisplayTlv().data.isNotEmpty()))
            return true
        return false
    }

    /**
     * Applies the same result and authorization-code checks as isAccepted, but here the display
     * TLV must be present and carry non-empty data.
     */
    fun isAcceptedWithText(): Boolean {
        if (response.getResultTlv().isPresent() &&
            response.getResultTlv().result == DecisionStatus.ACCEPTED &&
            response.getReceiptTlv().isPresent() &&
            response.getReceiptTlv().authorizationCode.isNotEmpty() &&
            response.getDisplayTlv().isPresent() &&
            response.getDisplayTlv().data.isNotEmpty())
            return true
        return false
    }

}
