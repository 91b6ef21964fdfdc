package com.lanranex.module.paymentpos.internal.validation

@Suppress("unused")
open class ValidatedField protected constructor(val tag: Short, val kind: Byte) {
    /**
     * Only ever set to true. A rejected value leaves it unchanged, so it means at least one check
     * passed.
     */
    var isValid: Boolean = false
        private set

    protected fun checkText(value: String, size: Int): String {
        var valueToSet = ""

        // Both branches reduce to size >= 1 and length <= size. A longer value is replaced by "",
        // not truncated.
        if ((size == 1 && value.length <= size) ||
            (size > 1 && value.length <= size)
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
