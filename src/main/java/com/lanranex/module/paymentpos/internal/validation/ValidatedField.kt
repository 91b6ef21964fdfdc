package com.lanranex.module.paymentpos.internal.validation

@Suppress("unused")
open class ValidatedField protected constructor(val tag: Short, val kind: Byte) {
    /**
     * Only ever set to true. A rejected value leaves it unchanged, so it means at least one check
     * passed.
     */
    var isValid: Boolean = false
        private set

    /**
     * True once any check has passed: a request block then carries data, a response record was
     * read.
     */
    fun isPresent(): Boolean = isValid

    protected fun checkText(value: String, expectedSize: Int): String {
        var valueToSet = ""

        // Both branches reduce to expectedSize >= 1 and length <= expectedSize. A longer value is
        // replaced by "", not truncated.
        if ((expectedSize == 1 && value.length <= expectedSize) ||
            (expectedSize > 1 && value.length <= expectedSize)
        ) {
            this.isValid = true
            valueToSet = value
        }

        return valueToSet
    }

    protected fun <T : Enum<T>> checkEnum(newValue: T): T {
        this.isValid = true
        return newValue
    }

    protected fun checkFlag(newValue: Boolean): Boolean {
        this.isValid = true
        return newValue
    }
}
