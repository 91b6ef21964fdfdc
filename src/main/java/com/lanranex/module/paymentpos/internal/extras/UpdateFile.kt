package com.lanranex.module.paymentpos.internal.extras

import com.lanranex.module.paymentpos.internal.support.CryptoUtil
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

/**
 * A file to update the POST.
 * ¡¡A file object to update the POS!!
 */
data class UpdateFile(
		val name: String,
		val size: Int,
		val hash: String
) {

	var data: ByteArray = byteArrayOf()
		private set

	fun appendData(data: ByteArray, length: Int) {
		this.data += data.copyOfRange(0, length)
	}

	fun verifyHash(): Boolean {
		// Compares the expected hash with the hash of the received data, ignoring case.
		return try {
			hash.uppercase() == ConversionUtils.toHexString(CryptoUtil.md5(data)).uppercase()
		} catch (e: Exception) {
			false
		}
	}
}
