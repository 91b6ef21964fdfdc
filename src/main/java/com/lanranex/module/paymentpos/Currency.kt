/*
 * Stores a serializable currency description and formats amounts given in minor units as decimal
 * strings, optionally followed by the alphabetic code.
 */
package com.lanranex.module.paymentpos

import kotlinx.serialization.Serializable

@Serializable
data class Currency(val alpha: String, val code: Int, val symbol: String, val fractionDigits: Int, val description: String) {

    fun getFormattedAmount(amount: Long) : String {
        return getFormattedAmount(amount, true)
    }

    fun getFormattedAmount(amount: Long, appendCurrencyAlpha: Boolean) : String {
        var amountString = amount.toString()
        // Left-pads with zeros so at least one digit precedes the point, e.g. amount 5 with two
        // fraction digits becomes "005", formatted "0.05".
        while (amountString.length < fractionDigits + 1) amountString = "0" + amountString
        val cents = amountString.substring(amountString.length - fractionDigits)
        val dollars = amountString.substring(0, amountString.length - fractionDigits)
        // With zero fraction digits the cents part is empty and no point is written.
        return dollars + (if (fractionDigits > 0) "." + cents else "") + if (appendCurrencyAlpha) " $alpha" else ""
    }
}
