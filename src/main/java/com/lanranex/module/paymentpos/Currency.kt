package com.lanranex.module.paymentpos

import kotlinx.serialization.Serializable

@Serializable
data class Currency(val alpha: String, val code: Int, val symbol: String, val fractionDigits: Int, val description: String) {

    /**
     * Appends the currency alpha code by default.
     */
    fun getFormattedAmount(amount: Long) : String {
        return getFormattedAmount(amount, true)
    }

    fun getFormattedAmount(amount: Long, appendCurrencyAlpha: Boolean) : String {
        var amoutString = amount.toString()
        // Left-pads so at least one digit precedes the point: amount 5 with two fraction digits
        // becomes "005", formatted "0.05".
        while (amoutString.length < fractionDigits + 1) amoutString = "0" + amoutString
        val cents = amoutString.substring(amoutString.length - fractionDigits)
        val dollars = amoutString.substring(0, amoutString.length - fractionDigits)
        return dollars + (if (fractionDigits > 0) "." + cents else "") + if (appendCurrencyAlpha) " $alpha" else ""
    }
}
