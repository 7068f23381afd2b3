/*
 * A lazily created singleton for boolean flags in one private preferences file. Writes use apply,
 * so they reach disk asynchronously.
 */
package com.hw.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.hw.common.CommonAppContext

/**
 * App-wide flags kept in one SharedPreferences file.
 */
class SpUtil private constructor() {
    /**
     * Looked up on each use, so CommonAppContext.sInstance must already be set or the !! throws.
     */
    private val sp: SharedPreferences
        get() = CommonAppContext.sInstance!!.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)

    fun getBooleanValue(key: String, defValue: Boolean = false): Boolean {
        return sp.getBoolean(key, defValue)
    }

    fun setBooleanValue(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        @Volatile
        private var instance: SpUtil? = null

        @JvmStatic
        fun getInstance(): SpUtil {
            // The locked recheck keeps two threads from both creating an instance.
            return instance ?: synchronized(SpUtil::class.java) {
                instance ?: SpUtil().also { instance = it }
            }
        }
    }
}
