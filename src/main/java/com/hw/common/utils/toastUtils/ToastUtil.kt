/*
 * Every public call goes through toast. That method drops empty input and switches to the
 * application context. Off the main looper, it posts itself there before showing the toast with
 * the chosen duration and optional gravity.
 */
package com.hw.common.utils.toastUtils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.dallevan.workbench.R

/**
 * Toasts. A null context or an empty message shows nothing; calls from other threads are posted
 * to the main thread.
 */
object ToastUtil {

    @JvmStatic
    fun show(context: Context?, msg: String?) {
        toast(context, msg, Toast.LENGTH_SHORT, null)
    }

    @JvmStatic
    fun showLong(context: Context?, msg: String?) {
        toast(context, msg, Toast.LENGTH_LONG, null)
    }

    @JvmStatic
    fun showAtCenter(context: Context?, msg: String?) {
        toast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER)
    }

    @JvmStatic
    fun showBottomError(context: Context?, msg: String?) {
        toast(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    /**
     * The generic "network error" toast.
     */
    @JvmStatic
    fun showNetError(context: Context?) {
        // With a null context the message is null too, so nothing shows.
        show(context, context?.getString(R.string.Common_NetErrorMsg))
    }

    private fun toast(context: Context?, msg: String?, duration: Int, gravity: Int?) {
        if (context == null || msg.isNullOrEmpty()) return
        val app = context.applicationContext ?: context
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted retry captures app rather than the caller's context. On the main thread
            // it passes the checks again and shows the toast.
            Handler(Looper.getMainLooper()).post { toast(app, msg, duration, gravity) }
            return
        }
        val toast = Toast.makeText(app, msg, duration)
        // Offsets stay zero; a null gravity keeps the platform's default placement.
        if (gravity != null) toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}
