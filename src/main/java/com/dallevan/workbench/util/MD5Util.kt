package com.dallevan.workbench.util

import java.security.MessageDigest

object MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null if the digest is unavailable.
     */
    fun MD5Encode_UTF8(origin: String): String? {
        return try {
            MessageDigest.getInstance("MD5").digest(origin.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
