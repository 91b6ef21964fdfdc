package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.internal.settings.LogLevel

object Logger {
    /** The same object, for callers that write `Logger.instance.log(...)`. */
    val instance get() = this

    // Messages below this level are dropped
    private var level = LogLevel.Info

    fun setLevel(logLevel: LogLevel) {
        // This line is checked against the old level, so it is dropped if the old level is above
        // Info.
        log(LogLevel.Info, "Log level set to $logLevel")
        level = logLevel
    }

    fun log(level: LogLevel, message: String, thread: Boolean = true) {
        // Passing thread = false drops the message at any level.
        if (level.value >= this.level.value && thread) {
            EventDispatcher.notifyLogMessage(level, message)
        }
    }

    /** Logs the object's string form at Debug level. */
    fun debug(obj: Any) {
        log(LogLevel.Debug, obj.toString())
    }

}
