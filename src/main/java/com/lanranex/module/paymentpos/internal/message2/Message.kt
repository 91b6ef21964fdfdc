package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.flow.Frame
import com.lanranex.module.paymentpos.internal.field.FieldMessage
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * Represents a protocol message with a specific [code] and binary [body].
 *
 * The companion object parses raw binary frames into concrete message
 * instances based on the message code and protocol version.
 *
 * @property code Identifier of the message.
 * @property body Raw binary payload associated with this message.
 * @param code Message code identifier.
 * @param body Binary payload content.
 */
abstract class Message protected constructor(
    private val code: String,
    protected var body : ByteArray
) : FieldMessage(code) {

    /**
     * Serializes the message into a string format containing the code
     * and the payload size prefix.
     */
    fun serialize(): String {
        // The length prefix counts payload bytes, not characters of the decoded text.
        return code + ConversionUtils.padLeft(body.size, 4) + body.decodeToString()
    }

    /**
     * Companion factory for creating message instances from binary frames.
     */
    companion object {
        /**
         * Creates a message instance from a list of frames.
         *
         * @param frames List of received frames for the message.
         * @param specificationsVersion Protocol version to determine parsing rules.
         * @param device Device associated with the message.
         *
         * @return A [Message] instance, or `null` if parsing fails or the code is unknown.
         */
        fun create(frames: ArrayList<Frame>, specificationsVersion: SpecificationsVersion, device: Connection?): Message? {
            var frame: Frame
            return try {
                var bytes = ByteArray(0)
                val iterator: Iterator<Frame> = frames.iterator()
                while (iterator.hasNext()) {
                    frame = iterator.next()
                    // Frames are joined in list order into one payload.
                    bytes += frame.data
                }

                // The message code is taken from the first frame only. An empty list throws here
                // and yields null.
                when(frames[0].code){
                    "0010" -> AuthorizationResponse(bytes, specificationsVersion, device!!)

                    "0040" -> DataRequest(bytes)

                    "0060" -> InputResultMessage(bytes)
                    "0080" -> Message0080(bytes)

                    "0100" -> AuthorizationRequest(bytes, specificationsVersion, device!!)
                    "0101" -> LoginRequest(bytes)
                    "0102" -> AuthorizationAdvice(bytes, device!!)

                    "0200" -> FinancialRequest(bytes, specificationsVersion, device!!)
                    "0300" -> TransactionRequest(bytes, specificationsVersion, device!!)
                    "0320" -> AdviceRequest(bytes, device!!)
                    "0400" -> ReversalRequest(bytes, device!!)

                    "1010" -> Message1010(bytes)
                    "1011" -> Message1011(bytes)
                    "1012" -> Message1012(bytes)
                    "1013" -> Message1013(bytes)
                    "1014" -> Message1014(bytes)

                    "2010" -> TransactionResponse(bytes)
                    "2011" -> Message2011(bytes)
                    "2012" -> Message2012(bytes)
                    "2013" -> Message2013(bytes)

                    "3010" -> Message3010(bytes)

                    "4011" -> Message4011(bytes)
                    "4012" -> Message4012(bytes)

                    "4013" -> StatusMessage(bytes)
                    "4910" -> Message4910(bytes)

                    "6002" -> Message6002(bytes)

                    else -> null
                }
            } catch (e: Exception) { null }
        }
    }
}
