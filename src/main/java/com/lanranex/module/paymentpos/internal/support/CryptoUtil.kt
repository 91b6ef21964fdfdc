/*
 * Provides digest, HMAC and AES-CBC helpers. encrypt and decrypt add and remove padding themselves
 * around a shared crypt routine that runs AES/CBC/NoPadding.
 */
package com.lanranex.module.paymentpos.internal.support

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object CryptoUtil {
    fun md5(data: ByteArray): ByteArray {
        return digest(data, "MD5")
    }

    fun sha256(data: ByteArray): ByteArray {
        return digest(data, "SHA-256")
    }

    private fun digest(data: ByteArray, algorithm: String): ByteArray {
        val messageDigest = MessageDigest.getInstance(algorithm)
        return messageDigest.digest(data)
    }

    fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        // This always adds 1 to 16 bytes, each holding the pad count: 20 bytes get 12 more, and 32
        // bytes get a full block of 16.
        val offset = 16 - (data.size % 16)
        val buffer = ByteArray(data.size + offset)
        data.copyInto(buffer)
        for (i in data.size until buffer.size) buffer[i] = offset.toByte()

        return crypt(buffer, key, iv, Cipher.ENCRYPT_MODE)
    }

    fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        val padded = crypt(data, key, iv, Cipher.DECRYPT_MODE)

        // The last byte says how many bytes to drop, matching encrypt's padding. The data must be
        // a whole number of 16-byte blocks, or doFinal throws.
        val offset = padded[padded.size - 1].toInt() and 0xff
        return Array(padded.size - offset) { i -> padded[i] }.toByteArray()
    }

    private fun crypt(data: ByteArray, key: ByteArray, iv: ByteArray, mode: Int): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        val keySpec = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(iv)
        // The key must be a valid AES key length and iv must be 16 bytes, or init throws.
        cipher.init(mode, keySpec, ivSpec)
        return cipher.doFinal(data)
    }

    fun hmacSha256(data: ByteArray, key: ByteArray): ByteArray {
        val hmac = Mac.getInstance("HmacSHA256")
        val keySpec = SecretKeySpec(key, "HmacSHA256")
        hmac.init(keySpec)
        return hmac.doFinal(data)
    }
}
