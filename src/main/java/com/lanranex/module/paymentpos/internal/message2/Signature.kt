package com.lanranex.module.paymentpos.internal.message2

import com.lanranex.module.paymentpos.internal.protocol.StatusCode

/**
 * A digitalized signature carried by a frame: the image bytes and their format.
 *
 * @property image Image bytes as received.
 * @property format Image format (BMP, PNG, ...), or `null` when unknown.
 */
internal class Signature(
    val image: ByteArray,
    val format: StatusCode?
)
