package com.lanranex.module.paymentpos.internal.messages2

/**
 * What the terminal is told after a contactless read the host declined with 0195 or 0196.
 */
object TapResult {

    /**
     * TAP_CHIP: insert the card in the chip reader. TAP_REPEAT: tap again. TAP_WITH_PIN: tap
     * again and enter the PIN.
     */
    enum class Outcome {
        TAP_CHIP,
        TAP_REPEAT,
        TAP_WITH_PIN
    }
}
