package com.lanranex.module.paymentpos.internal.extras

/**
 * Base of every result an update session can give: a datetime, a lock, an error or a set of files.
 * The engine tells them apart by their type.
 */
abstract class UpdateResult
