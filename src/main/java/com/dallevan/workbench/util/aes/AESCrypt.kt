/*
 * Encrypts strings with AES/CBC under a fixed key and IV, and decrypts them with a caller-supplied
 * key and the same IV.
 */
package com.dallevan.workbench.util.aes

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Base64

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESCrypt {
    private const val KEY = "AES_KEY_16_BYTES"
    private const val IV ="2024202420242024"

    /**
     * Output is lowercase hex, two digits per byte, and padding always adds 1 to 16 bytes. A
     * 5-byte UTF-8 input gives one 16-byte block, so 32 hex characters, and the byte -1 formats as
     * ff.
     */
    fun encrypt(input: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val key = SecretKeySpec(KEY.toByteArray(), "AES")
        val iv = IvParameterSpec(IV.toByteArray())
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        val encrypted = cipher.doFinal(input.toByteArray())
        return encrypted.joinToString(separator = "") { "%02x".format(it) }
    }


    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(input: String,password:String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

        // The password's UTF-8 bytes are used as the key unchanged, so they must total 16, 24 or
        // 32 bytes, or init throws InvalidKeyException.
        val key = SecretKeySpec(password.toByteArray(), "AES")

        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(IV.toByteArray()))
        // Input must be standard Base64, and the plaintext is read back as UTF-8.
        val decrypted = cipher.doFinal(Base64.getDecoder().decode(input.toByteArray()))
        return String(decrypted)
    }

}
