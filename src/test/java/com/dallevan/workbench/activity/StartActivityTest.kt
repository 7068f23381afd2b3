/*
 * Tests what the app does when it starts, using Robolectric. It covers the consent dialog, the
 * intro pager, and the route to login or to the main screen. StartTest gives two helpers.
 * agreedBeforeStart writes the consent to the preferences file on disk before App exists, and
 * finishIntro pages the intro to its end and clicks its button. Each test starts the app and
 * follows each started activity with Host.follow, then checks the saved preference flags and the
 * URL extras of the started intents.
 */
package com.dallevan.workbench.activity

import android.app.Activity
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.HostManager
import com.hw.common.CommonAppConfig
import com.hw.common.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app's start: a later run of an app agreed to before, and the intro. */
abstract class StartTest : AppTest() {
    /** A later run of an app whose terms were agreed before: call first thing, with the test on @LazyApplication. */
    fun agreedBeforeStart() {
        // The file name SharedPreferences.xml matches the store that
        // decliningClosesTheAppAndSavesNothing reads with
        // getSharedPreferences("SharedPreferences", 0).
        val prefs = File(RuntimeEnvironment.getTempDirectory().createIfNotExists("com.dallevan.workbench-dataDir").toFile(), "shared_prefs")
        prefs.mkdirs()
        // Only the consent flag is written, in the XML map form that SharedPreferences loads, so
        // the intro flag stays unset.
        File(prefs, "SharedPreferences.xml").writeText("<map><boolean name=\"KEY_SAVE_AGREE_SERVICE\" value=\"true\" /></map>")
        app // App is created here and finds the consent
        agreed()
    }

    /** Swipes the intro to its last page and taps its button, the one shown there. */
    fun finishIntro(intro: Activity) {
        // Child 3 of ll_index is the button, and it is hidden on the first page, which the
        // assertFalse checks.
        val go = intro.findViewById<ViewGroup>(R.id.ll_index).getChildAt(3)
        assertFalse(go.isShown)
        // Item 2 is the last page, and setting it without smooth scrolling means no animation has
        // to finish before the click.
        intro.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(2, false)
        go.performClick()
    }
}

class StartActivityTest : StartTest() {
    /**
     * The intro flag has the running version appended, so each new version uses a fresh key and
     * the intro shows again.
     */
    private val introKey get() = "KEY_SAVE_ISSHOW_INDEX" + CommonAppConfig.getInstance().getVersion()

    @Test
    fun firstRunAsksConsentThenShowsIntroThenLogin() {
        val start = startApp()
        assertTrue(start is StartActivity)
        Host.tap("tv_fwxy")
        // nextStartedActivity removes the intent it returns, so each tap is checked against its
        // own intent.
        assertEquals(HostManager.h5Host + "/login/ServiceAgreement", shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.KEY_TRANS_URL))
        Host.tap("tv_yszc")
        assertEquals(HostManager.h5Host + "/login/PrivacyPolicy", shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.KEY_TRANS_URL))
        Host.tap("tv_agree")
        // Lets the agree handler finish before the saved flags are read.
        idle(100)
        assertTrue(SpUtil.getInstance().getBooleanValue("KEY_SAVE_AGREE_SERVICE"))
        // Agreeing also sets the intro flag for this version, before the intro is even shown.
        assertTrue(SpUtil.getInstance().getBooleanValue(introKey))
        assertNotNull(App.wxApi)
        assertTrue(App.deviceToken.isNotEmpty())
        val intro = Host.follow(start)!!
        assertTrue(intro is IndexActicity)
        finishIntro(intro)
        assertEquals(LoginActivity::class.java, Host.follow(intro)!!.javaClass)
    }

    @Test
    fun decliningClosesTheAppAndSavesNothing() {
        val start = startApp()
        Host.tap("tv_noagree")
        // Declining finishes StartActivity and starts nothing, and the store stays empty: not even
        // a false consent is written.
        assertTrue(start.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(app.getSharedPreferences("SharedPreferences", 0).all.isEmpty())
    }

    @Test
    fun savedLoginOpensMainElseLogin() {
        agreed()
        Host.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // With consent given, nothing starts within 400 ms of launch, and LoginActivity starts
        // within the next 100 ms, so the start is delayed by an amount between 400 and 500 ms.
        idle(400)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(100)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        loginAs()
        assertEquals(MainActivity::class.java, startApp().javaClass)
    }

    @Test
    fun introShowsOncePerVersion() {
        SpUtil.getInstance().setBooleanValue("KEY_SAVE_AGREE_SERVICE", true)
        // Only the flag for version 3.0.0 is set, yet the intro is expected to show, so the test
        // relies on the running version being another one.
        SpUtil.getInstance().setBooleanValue("KEY_SAVE_ISSHOW_INDEX3.0.0", true)
        loginAs()
        val intro = startApp()
        assertTrue(intro is IndexActicity)
        // Opening the intro sets the flag for the running version at once.
        assertTrue(SpUtil.getInstance().getBooleanValue(introKey))
        finishIntro(intro)
        assertEquals(MainActivity::class.java, Host.follow(intro)!!.javaClass)
        // A second start with the flag set goes straight to MainActivity.
        assertEquals(MainActivity::class.java, startApp().javaClass)
    }
}
