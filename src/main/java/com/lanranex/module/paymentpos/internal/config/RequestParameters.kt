package com.lanranex.module.paymentpos.internal.config

/**
 * Transaction parameters specific class
 */
internal open class RequestParameters protected constructor(parameters: HashMap<String, String>?) {
    /**
     * This is a copy of the caller's map taken in init, so later changes to the passed map are not
     * seen here.
     */
    private val params = HashMap<String, String>()

    companion object {
        /**
         * Returns private parameters
         *
         * @param transactionParameters [RequestParameters]
         * @return [HashMap] of [String]
         */
        @JvmStatic
        fun getParams(transactionParameters: RequestParameters): HashMap<String, String> {
            // Returns the internal map itself, not a copy, so changes made through it show up in
            // get and getOrDefault.
            return transactionParameters.params
        }
    }

    init {
        parameters?.let {
            params.putAll(it)
        }
    }

    /**
     * Obtains a parameter from the transaction
     *
     * @param T [Enum class]
     * @param parameter [Enum class]
     * @return Parameter value
     */
    fun <T : Enum<T>> get(parameter: T): String? {
        // Keys are enum constant names, so constants with the same name in different enum types
        // read the same entry.
        return params[parameter.name]
    }

    /**
     * Obtains a parameter from the transaction or a default one if the parameter is missing
     *
     * @param T [Enum class]
     * @param parameter [Enum] class
     * @param default [String] A default value
     * @return Parameter value
     */
    fun <T : Enum<T>> getOrDefault(parameter: T, default: String): String {
        return params[parameter.name] ?: default
    }
}
