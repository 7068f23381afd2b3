package com.dallevan.workbench.util

import android.os.SystemClock

/**
 * Tap and call guards, each on its own record of the last two times it was asked.
 * ll() answers "second time within the interval" (exit on a second back press); the others answer
 * "not asked within the interval", so a repeat inside it is dropped.
 */
object LLUtils {
    private val hits = LongArray(2)
    private val hits3 = LongArray(2)
    private val hits5 = LongArray(2)
    private val hits6 = LongArray(2)
    private val hits7 = LongArray(2)
    private var himtKZ8 = LongArray(2)

    /** Back pressed twice within 2 s ("再按一次推出程序"). */
    fun ll(): Boolean = twice(hits, 2000)

    /** Once a second: a WeChat message opening the app, a location request from the page. */
    fun ll3(): Boolean = !twice(hits3, 1000)

    /** Once a second: the WeChat bind button, the page-load failure timer. */
    fun ll5(): Boolean = !twice(hits5, 1000)

    /** Once a minute: the H5 bundle update check that every web host runs on resume. */
    fun ll6(): Boolean = !twice(hits6, 60_000)

    /** Once a second: the popup check when MainActivity comes back after a role switch. */
    fun ll7(): Boolean = !twice(hits7, 1000)

    /** Sign-in submit: false ("操作太频繁") when the last submit was within 3 s. */
    fun ll8(): Boolean = !twice(himtKZ8, 3000)

    /** Starts the sign-in guard afresh (a new project was chosen). */
    fun setHimtKZ8(hits: LongArray) {
        himtKZ8 = hits
    }

    /**
     * Records this call and tells whether the oldest recorded call is within interval ms of it.
     */
    private fun twice(hits: LongArray, interval: Long): Boolean {
        System.arraycopy(hits, 1, hits, 0, hits.size - 1)
        val now = SystemClock.uptimeMillis()
        hits[hits.size - 1] = now
        return hits[0] != 0L && now - hits[0] <= interval
    }
}
