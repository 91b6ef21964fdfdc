/*
 * Decides when the object is built whether a donation applies to a sale and, if so, works out the
 * donation amount and the cardholder message from ParameterStore settings. The donationApplicable
 * initializer stores the rules in donationRules as a side effect, and init then hands them to
 * calculateDonation, so the order of these declarations matters. Once donationDone is set,
 * isDonationPending turns false.
 */
package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.messages.SpanishMessages
import com.lanranex.module.paymentpos.internal.operations.OperationResult
import com.lanranex.module.paymentpos.internal.settings.Answer
import com.lanranex.module.paymentpos.internal.settings.InternalCurrency
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.settings.InternalTransactionType

/**
 * Gestión de donaciones asociadas a una venta: calcula el importe a donar según las reglas
 * configuradas y prepara el mensaje que se muestra al titular.
 */
class DonationFee(
    donationRequested: Answer,
    transactionType: InternalTransactionType,
    amount: Long
) {
    // Reglas "importe mínimo:valor[:tipo]" separadas por ';'; solo se leen si las donaciones están activas
    private var donationRules: String = ""

    private val donationApplicable: Boolean = (donationRequested == Answer.YES &&
            transactionType == InternalTransactionType.SALE && amount > 0 &&
            ParameterStore.getParameterOrDefault(SettingKey.DONATIONS_ACTIVE, "0") == "1")
            .let { isActive ->
                if (!isActive) return@let false
                // The value is assigned here, not in the field's own initializer, because
                // donationRules is declared above and its "" initializer runs first, so it cannot
                // overwrite this value.
                donationRules = ParameterStore.getParameterOrDefault(SettingKey.DONATIONS_RULES, "")
                if (donationRules.isEmpty()) return@let false
                val commerce = ParameterStore.getParameterOrDefault(SettingKey.DONATIONS_COMMERCE, "")
                commerce.isNotEmpty()
            }

    var donationAmount: Long = 0L
        private set
    var donationMessage: String = ""
        private set
    // Una vez marcada como realizada, la donación queda así sea cual sea el valor recibido
    var donationDone: Boolean = false
        set(value) { field = true }
    var donationConfirmed: Boolean = false

    val currency: InternalCurrency = InternalCurrency.EUR

    var operationResult: OperationResult? = null

    init {
        if (donationApplicable) {
            donationAmount = calculateDonation(amount, donationRules)
            // A donation of zero, for example when the amount reaches no rule's minimum, leaves
            // the message empty.
            donationMessage = if (donationAmount > 0) {
                // The message shows the total to charge, the sale plus the donation: for example,
                // 1234 and 66 give 1300 before formatting.
                val total = amount + donationAmount
                val entity = ParameterStore.getParameterOrDefault(SettingKey.DONATIONS_ENTITY, "ONG")
                LanguageStrings.getString(SpanishMessages.DONATIONS_MESSAGE_TEMPLATE)
                    .replace("[AMOUNT]", currency.format(total))
                    .replace("[DONATION]", currency.format(donationAmount))
                    .replace("[ENTITY]", entity)
            } else ""
        }
    }

    val isDonationPending: Boolean
        get() = donationApplicable && !donationDone

    private fun calculateDonation(amount: Long, rules: String): Long {
        if (amount <= 0 || rules.isEmpty()) return 0L
        // Rules are tried from last to first, and the first one whose minimum the amount reaches
        // wins: with "0:100;5000:500", 6000 uses the 500 rule and 3000 uses the 100 rule.
        for (rule in rules.split(";").reversed()) {
            val parts = rule.split(":")
            if (parts.size < 2) continue
            // A non-numeric minimum or value makes toLong throw NumberFormatException.
            val ruleAmountMin = parts[0].toLong()
            val ruleDonation = parts[1].toLong()
            val donationType = if (parts.size > 2) parts[2] else "R"
            if (amount >= ruleAmountMin) {
                return when (donationType) {
                    "P" -> {
                        val min = ParameterStore.getParameterOrDefault(SettingKey.DONATIONS_PERCENTAGE_AMOUNT_MINIMUM, "0").toLong()
                        // Type P takes per mille of the amount, rounded down, with the configured
                        // minimum as a floor: for example, 2000 at 5 gives 10.
                        maxOf(amount * ruleDonation / 1000L, min)
                    }
                    "F" -> ruleDonation
                    else -> {
                        val roundingMin = ParameterStore.getParameterOrDefault(SettingKey.DONATIONS_ROUNDING_AMOUNT_MINIMUM, "0").toLong()
                        // Rounds up to the next multiple of ruleDonation, even from an exact
                        // multiple: 1234 at 100 gives 1300 and a difference of 66, while 1200
                        // gives a difference of 100. A difference below roundingMin gets one more
                        // step, so 66 becomes 166 when that minimum is 100.
                        val rounded = (amount / ruleDonation + 1) * ruleDonation
                        var diff = rounded - amount
                        if (diff < roundingMin) diff += ruleDonation
                        diff
                    }
                }
            }
        }
        return 0L
    }
}
