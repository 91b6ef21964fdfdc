package com.lanranex.module.paymentpos

/**
 * Error reported by an operation.
 * @property code Error code, for example `8101`.
 * @property message Error description in the current language.
 */
class Error(val code: Int, val message: String)
