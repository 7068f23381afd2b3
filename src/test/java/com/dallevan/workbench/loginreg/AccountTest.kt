package com.dallevan.workbench.loginreg

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import org.robolectric.shadows.ShadowToast

/**
 * The login and account screens as a user goes through them: taps, typing, the captcha drag and the
 * SMS code act on what the top activity shows.
 */
abstract class AccountTest : AppTest() {
    val top: Activity get() = Host.top()!!
    private var toastsAtDrag = 0

    /** Lets time pass (animations, the delays of the screens) and follows started activities. */
    fun pass(ms: Long = 500) {
        idle(ms)
        Host.follow()
    }

    /** The settings screen after a login of 13800000001, reached as a user does: main screen, Mine tab, the gear. */
    fun openSettings() {
        loginAs()
        agreed()
        startApp()
        reach(MainActivity::class.java)
        tap("tv_main_mine")
        tap("im_setting")
        reach(SettingActivity::class.java)
    }

    /** The shown view with this id in the top activity's dialogs, else in the activity. */
    fun <T : View> find(idName: String): T? {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        fun owner(c: Context): Context = if (c is ContextWrapper && c !is Activity) owner(c.baseContext) else c
        val windows = Host.windows().filter { (view, lp) ->
            if (lp.type == TYPE_BASE_APPLICATION) view === top.window.decorView else owner(view.context) === top
        }
        @Suppress("UNCHECKED_CAST")
        return windows.firstNotNullOfOrNull { it.first.findViewById<View>(id)?.takeIf { v -> v.isShown } } as T?
    }

    fun tap(idName: String) {
        val view = find<View>(idName) ?: throw AssertionError("no view $idName on screen")
        if (!view.isEnabled) throw AssertionError("$idName is disabled")
        view.performClick()
        pass(100)
    }

    fun type(idName: String, text: String) {
        find<EditText>(idName)!!.setText(text)
    }

    fun text(idName: String): String = find<TextView>(idName)!!.text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits for the slider captcha of [mobile] and drags it to where the server's gap is. */
    fun drag(mobile: String) {
        waitFor("captcha") { server.captchaX(mobile) != null && (find<SeekBar>("seekbar")?.width ?: 0) > 0 }
        val bar = find<SeekBar>("seekbar")!!
        val y = bar.height / 2f
        fun at(p: Int) = bar.paddingLeft + p * (bar.width - bar.paddingLeft - bar.paddingRight) / bar.max.toFloat()
        toastsAtDrag = ShadowToast.shownToastCount()
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 20, MotionEvent.ACTION_MOVE to server.captchaX(mobile)!!,
            MotionEvent.ACTION_UP to server.captchaX(mobile)!!).forEachIndexed { i, (action, p) ->
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50L, action, at(p), y, 0))
        }
        pass(100)
    }

    /** The SMS code the server sent to [mobile] for [scene], once the app has shown it was sent. */
    fun sms(mobile: String, scene: String): String {
        waitFor("SMS code") { server.smsCode(mobile, scene) != null && ShadowToast.shownToastCount() > toastsAtDrag }
        return server.smsCode(mobile, scene)
    }

    /** A code that is not [code]. */
    fun other(code: String) = if (code == "000000") "111111" else "000000"

    /** Types [code] into the six-box code input on screen. */
    fun enterCode(code: String) {
        val boxes = find<ViewGroup>("verification_code")!!
        (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<EditText>().single().setText(code)
    }

    /** The app's process ends and starts again: its singletons reload what it saved. */
    fun restart(): Activity {
        forget(RetrofitClient::class.java to "sInstance", MemberManager::class.java to "sInstane")
        return startApp()
    }
}
