package com.dallevan.workbench.util

import android.util.Log

/**
 * Logcat under one tag; the arguments are joined with spaces. Java calls MLog.INSTANCE.v(...).
 */
object MLog {
    private const val TAG = "MLog"

    fun v(vararg msg: Any?) {
        Log.v(TAG, join(msg))
    }

    fun i(vararg msg: Any?) {
        Log.i(TAG, join(msg))
    }

    fun e(vararg msg: Any?) {
        Log.e(TAG, join(msg))
    }

    /**
     * As v, at warning level, for the WebView error callbacks.
     */
    fun v2(vararg msg: Any?) {
        Log.w(TAG, join(msg))
    }

    private fun join(msg: Array<out Any?>): String = msg.joinToString(" ") { it.toString() }
}
