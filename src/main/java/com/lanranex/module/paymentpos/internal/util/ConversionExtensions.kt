package com.lanranex.module.paymentpos.internal.util

import kotlinx.datetime.LocalDateTime

// Receiver forms of the conversions in ConversionUtils.kt. They live in their own file because a
// plain function and an extension of the same name clash on the JVM when they share a file.

/**
 * Returns the first index of element at or after startFrom, or -1.
 */
internal fun ByteArray.indexOfByte(element: Byte, startFrom: Int) = indexOf(this, element, startFrom)

/**
 * Expects an even count of hex digits. For example, "000A" gives [0, 10].
 */
internal fun String.hexStringToBytes() = hexToBytes(this)

internal fun String.hexToBytes() = hexToBytes(this)

internal fun ByteArray.bytesToShort() = bytesToShort(this)

internal fun Int.padLeft(totalWidth: Int, paddingChar: Char = '0') = padLeft(this, totalWidth, paddingChar)

internal fun ByteArray.toHexString() = toHexString(this)

internal fun LocalDateTime.formatDateTime(format: String) = formatDateTime(this, format)
