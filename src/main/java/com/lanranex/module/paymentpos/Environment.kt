package com.lanranex.module.paymentpos

/**
 * Environment the library works against. Each one selects its own stored settings.
 */
enum class Environment {
    DEVELOPMENT,
    TEST,
    PRODUCTION
}
