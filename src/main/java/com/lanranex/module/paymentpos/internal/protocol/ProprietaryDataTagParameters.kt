/*
 * Pairs an availability flag with inbound and outbound tag strings.
 */
package com.lanranex.module.paymentpos.internal.protocol

data class ProprietaryDataTagParameters(val available: Boolean, val inTag: String, val outTag: String)
