package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.internal.settings.LogLevel2

object Logger {
    // Messages below this level are dropped
    private var level = LogLevel2.Info

    fun setLevel(logLevel: LogLevel2) {
        // This line is checked against the old level, so it is dropped if the old level is above
        // Info.
        log(LogLevel2.Info, "Log level set to $logLevel")
        level = logLevel
    }

    fun log(logLevel: LogLevel2, message: String, thread: Boolean = true) {
        // Passing thread = false drops the message at any level.
        if (logLevel.value >= level.value && thread) {
            EventDispatcher.notifyLogMessage(logLevel, message)
        }
    }

    /** Logs the object's string form at Debug level. */
    fun debug(obj: Any) {
        log(LogLevel2.Debug, obj.toString())
    }

}
