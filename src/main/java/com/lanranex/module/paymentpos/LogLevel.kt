package com.lanranex.module.paymentpos

/**
 * Level of a library log message.
 */
enum class LogLevel {
    None,
    Verbose,
    Debug,
    Info,
    Warning,
    Error,
    Assert
}
