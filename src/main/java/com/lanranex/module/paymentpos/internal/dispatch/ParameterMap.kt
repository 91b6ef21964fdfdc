package com.lanranex.module.paymentpos.internal.dispatch

/**
 * The extra configuration set through PaymentPOS.setExtraConfiguration, by raw string keys (for
 * example `CERTIFICATION_MODE` or `DELCO_HOST_IP_1`). It is a view of [ParameterStore]: a value put
 * here is a stored parameter like any other, saved at once so that a later start reads it, and a
 * stored parameter can be read here.
 */
internal object ParameterMap {
    /** The same object, for callers that write `ParameterMap.instance.x`. */
    val instance get() = this

    fun putValue(key: String, value: String) {
        ParameterStore.setValue(key, value)
        ParameterStore.save()
    }

    /** The value under [key], [defaultValue] when it is unset or empty. */
    fun getValue(key: String, defaultValue: String): String =
        ParameterStore.getValue(key).ifEmpty { defaultValue }
}
