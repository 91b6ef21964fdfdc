package com.lanranex.module.paymentpos.internal.settings

/**
 * ISO 4217 currencies the library can meet: the commerce currency (numeric code, "978" by default)
 * and the foreign currencies of DCC results (alpha code). [Unknown] stands for any code that is
 * not in the table.
 *
 * @property alpha ISO 4217 alphabetic code, e.g. "EUR".
 * @property numericCode ISO 4217 numeric code, e.g. 978.
 * @property symbol display symbol.
 * @property decimals number of fraction digits of the minor unit (amounts are in minor units).
 * @property description English name of the currency.
 */
enum class InternalCurrency(
    val alpha: String,
    val numericCode: Int,
    val symbol: String,
    val decimals: Int,
    val description: String
) {
    EUR("EUR", 978, "€", 2, "Euro"),
    USD("USD", 840, "$", 2, "US Dollar"),
    GBP("GBP", 826, "£", 2, "Pound Sterling"),
    JPY("JPY", 392, "¥", 0, "Yen"),
    CHF("CHF", 756, "CHF", 2, "Swiss Franc"),
    CAD("CAD", 124, "$", 2, "Canadian Dollar"),
    AUD("AUD", 36, "$", 2, "Australian Dollar"),
    NZD("NZD", 554, "$", 2, "New Zealand Dollar"),
    CNY("CNY", 156, "¥", 2, "Yuan Renminbi"),
    HKD("HKD", 344, "$", 2, "Hong Kong Dollar"),
    SGD("SGD", 702, "$", 2, "Singapore Dollar"),
    KRW("KRW", 410, "₩", 0, "Won"),
    TWD("TWD", 901, "$", 2, "New Taiwan Dollar"),
    INR("INR", 356, "₹", 2, "Indian Rupee"),
    THB("THB", 764, "฿", 2, "Baht"),
    MYR("MYR", 458, "RM", 2, "Malaysian Ringgit"),
    IDR("IDR", 360, "Rp", 2, "Rupiah"),
    PHP("PHP", 608, "₱", 2, "Philippine Peso"),
    SEK("SEK", 752, "kr", 2, "Swedish Krona"),
    NOK("NOK", 578, "kr", 2, "Norwegian Krone"),
    DKK("DKK", 208, "kr", 2, "Danish Krone"),
    ISK("ISK", 352, "kr", 0, "Iceland Krona"),
    PLN("PLN", 985, "zł", 2, "Zloty"),
    CZK("CZK", 203, "Kč", 2, "Czech Koruna"),
    HUF("HUF", 348, "Ft", 2, "Forint"),
    RON("RON", 946, "lei", 2, "Romanian Leu"),
    BGN("BGN", 975, "лв", 2, "Bulgarian Lev"),
    RSD("RSD", 941, "дин", 2, "Serbian Dinar"),
    UAH("UAH", 980, "₴", 2, "Hryvnia"),
    RUB("RUB", 643, "₽", 2, "Russian Ruble"),
    TRY("TRY", 949, "₺", 2, "Turkish Lira"),
    ILS("ILS", 376, "₪", 2, "New Israeli Sheqel"),
    AED("AED", 784, "AED", 2, "UAE Dirham"),
    SAR("SAR", 682, "SAR", 2, "Saudi Riyal"),
    QAR("QAR", 634, "QAR", 2, "Qatari Rial"),
    KWD("KWD", 414, "KD", 3, "Kuwaiti Dinar"),
    BHD("BHD", 48, "BD", 3, "Bahraini Dinar"),
    OMR("OMR", 512, "OMR", 3, "Rial Omani"),
    JOD("JOD", 400, "JD", 3, "Jordanian Dinar"),
    EGP("EGP", 818, "E£", 2, "Egyptian Pound"),
    MAD("MAD", 504, "MAD", 2, "Moroccan Dirham"),
    TND("TND", 788, "DT", 3, "Tunisian Dinar"),
    DZD("DZD", 12, "DA", 2, "Algerian Dinar"),
    ZAR("ZAR", 710, "R", 2, "Rand"),
    MXN("MXN", 484, "$", 2, "Mexican Peso"),
    BRL("BRL", 986, "R$", 2, "Brazilian Real"),
    ARS("ARS", 32, "$", 2, "Argentine Peso"),
    CLP("CLP", 152, "$", 0, "Chilean Peso"),
    COP("COP", 170, "$", 2, "Colombian Peso"),
    PEN("PEN", 604, "S/", 2, "Sol"),
    UYU("UYU", 858, "$", 2, "Peso Uruguayo"),
    DOP("DOP", 214, "$", 2, "Dominican Peso"),
    Unknown("XXX", 999, "", 2, "Unknown currency");

    /**
     * Formats an amount given in minor units, followed by the alpha code: 1250 EUR gives
     * "12.50 EUR", 1250 JPY gives "1250 JPY", -5 EUR gives "-0.05 EUR".
     */
    fun format(amount: Long): String {
        val digits = Math.abs(amount).toString().padStart(decimals + 1, '0')
        val units = digits.substring(0, digits.length - decimals)
        val fraction = digits.substring(digits.length - decimals)
        val sign = if (amount < 0) "-" else ""
        return sign + units + (if (decimals > 0) ".$fraction" else "") + " $alpha"
    }

    /**
     * Looks currencies up by their ISO 4217 codes.
     */
    companion object InternalCurrencyFactory {
        /** Every currency of the table by its alphabetic code ("EUR"); Unknown's "XXX" included. */
        @JvmStatic
        val byAlpha: Map<String, InternalCurrency> = values().associateBy { it.alpha }

        /**
         * The currency with the given ISO 4217 numeric code (978 gives EUR), [Unknown] when the
         * code is not in the table.
         */
        @JvmStatic
        fun fromCode(numeric: Int): InternalCurrency =
            values().firstOrNull { it.numericCode == numeric } ?: Unknown
    }
}
