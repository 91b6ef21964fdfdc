/*
 * Decides whether a host-denied tap may be retried and which outcome to report, using the
 * HostClient request and response and the card's 9F6E tag. canRetryTap passes only a DENIED result
 * with reason 0195 or 0196 and a request CVM requirement of NONE. tapOutcome reads the reason
 * without checking that it is present, a check that canRetryTap makes. Both functions read 9F6E
 * through decodeTapMode, which returns TAP_CHIP for a null card or a value shorter than four
 * characters.
 */
package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.message2.TransactionMessage
import com.lanranex.module.paymentpos.internal.checksum.HostClient
import com.lanranex.module.paymentpos.internal.messages2.TapResult
import com.lanranex.module.paymentpos.internal.protocol.TapMode
import com.lanranex.module.paymentpos.internal.util.ConversionUtils
import com.lanranex.module.paymentpos.internal.model.CardEntryMode
import com.lanranex.module.paymentpos.internal.model.CvmRequirement
import com.lanranex.module.paymentpos.internal.decision.DecisionStatus

internal object TapPolicy {

    fun canRetryTap(delcoProtocol: HostClient, card: TransactionMessage?): Boolean {
        if (!delcoProtocol.response.result().isPresent()) return false
        if (delcoProtocol.response.result().result != DecisionStatus.DENIED) return false
        if (!delcoProtocol.response.reason().isPresent()) return false

        val code = delcoProtocol.response.reason().code
        if (code !in setOf("0195", "0196")) return false
        if (!delcoProtocol.request.cvm().isPresent()) return false
        if (delcoProtocol.request.cvm().getResult() != CvmRequirement.NONE) return false
        // Reason 0196 needs no tag check. For 0195, a VISA response also needs a tap mode other
        // than NONE, and a null card meets this because it decodes to TAP_CHIP.
        if (code == "0196") return true

        return if (delcoProtocol.response.card().brand() == "VISA") {
            val mode = card?.emvTags?.getValue("9F6E")
            decodeTapMode(mode) != TapMode.NONE
        } else {
            true
        }
    }

    // Reads the first two bytes of the 9F6E value
    private fun decodeTapMode(mode: String?): TapMode {
        if (mode == null) return TapMode.TAP_CHIP
        if (mode.length < 4) return TapMode.TAP_CHIP

        val sub = mode.substring(0, 4)
        val bytes = ConversionUtils.hexToBytes(sub)
        val b0 = bytes[0]
        // When the low five bits of the first byte are all zero, the result is TAP_CHIP whatever
        // the second byte is: "2080" has first byte 0x20, and 0x20 and 0x1F is 0.
        if ((b0.toInt() and 0x1F) == 0) return TapMode.TAP_CHIP

        val b1 = bytes[1]

        if ((b1.toInt() and 0x02) == 0x02) {
            return TapMode.TAP_REPEAT
        }

        // Only bit 7 survives the masks, and the 0xFF mask undoes sign extension, so this holds
        // when the top bit of the second byte is set: "2180" returns here, while "2100" falls
        // through to NONE.
        if (((b1.toInt() and 0x7F.inv()) and 0xFF).toByte() == (0x80).toByte()) {
            return TapMode.TAP_REPEAT
        }

        return TapMode.NONE
    }

    fun tapOutcome(delcoProtocol: HostClient, card: TransactionMessage?): TapResult.Outcome {
        return when (delcoProtocol.response.reason().code) {
            "0196" -> TapResult.Outcome.TAP_WITH_PIN
            "0195" -> if (delcoProtocol.response.card().brand() == "VISA") {
                when (delcoProtocol.response.card().cardType) {
                    CardEntryMode.CONTACTLESS_MAGSTRIPE,
                    CardEntryMode.NFC_MAGSTRIPE
                        -> TapResult.Outcome.TAP_CHIP

                    CardEntryMode.CONTACTLESS_CHIP,
                    CardEntryMode.NFC_CHIP
                        -> {
                        val mode = card?.emvTags?.getValue("9F6E")
                        // NONE also becomes TAP_REPEAT, so chip entries only ever yield TAP_CHIP
                        // or TAP_REPEAT.
                        when (decodeTapMode(mode)) {
                            TapMode.TAP_CHIP -> TapResult.Outcome.TAP_CHIP
                            TapMode.TAP_REPEAT -> TapResult.Outcome.TAP_REPEAT
                            else -> TapResult.Outcome.TAP_REPEAT
                        }
                    }

                    else ->
                        TapResult.Outcome.TAP_REPEAT
                }
            } else {
                TapResult.Outcome.TAP_CHIP
            }

            else -> TapResult.Outcome.TAP_REPEAT
        }
    }
}
