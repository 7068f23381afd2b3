package com.dallevan.workbench.util

object MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, as StrUtils.getMD5Str makes it.
     */
    fun MD5Encode_UTF8(origin: String): String? = StrUtils.getMD5Str(origin)
}
