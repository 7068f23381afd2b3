/*
 * Drives the settings screen reached from the Mine tab, and the message-type settings reached from
 * the message centre. Each test accepts the agreement and logs in, then starts the app and moves
 * between screens with Host.tap and Host.follow. It then checks saved preferences, records kept by
 * the test server, the clipboard, started intents and shown dialogs. release() reseeds the server
 * with a 3.2.0 version before the app starts, so the version tests see an update offer.
 * pushSettings() reads `main`, so either settings() or the test must set it first.
 */
package com.dallevan.workbench.mine

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.PushSettingActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.dialog.VersionUpdataDialog
import com.dallevan.workbench.view.MyProgress
import com.google.gson.JsonObject
import com.hw.common.utils.SpUtil
import com.umeng.message.PushAgent
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : MineTest() {
    /**
     * Set by settings() or directly by a test. pushSettings() calls the page bridge on it and
     * follows from it, so it must hold the main screen before pushSettings() runs.
     */
    private lateinit var main: Activity

    /**
     * Taps the Mine tab, then the settings icon. The idle() between the taps lets the tab's views
     * exist before the second tap looks them up, and idle(200) gives the new page 200 ms to settle
     * before the test reads it.
     */
    private fun settings(): SettingActivity {
        main = startApp()
        Host.tap("tv_main_mine")
        idle()
        Host.tap("im_setting")
        return (Host.follow(main) as SettingActivity).also { idle(200) }
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call returns only the URL that
     * this click started.
     */
    private fun opened(a: Activity, id: Int): String? {
        a.findViewById<View>(id).performClick()
        return shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.KEY_TRANS_URL)
    }

    @Test
    fun pushAndMessageSettings() {
        agreed(); loginAs()
        val set = settings()
        set.findViewById<View>(R.id.switch_push).performClick()
        idle()
        assertEquals(false, SpUtil.getInstance().getBooleanValue(SettingActivity.KEY_SAVE_PUSH_ENABLE, true))
        set.findViewById<View>(R.id.switch_push).performClick()
        idle()
        assertEquals(true, SpUtil.getInstance().getBooleanValue(SettingActivity.KEY_SAVE_PUSH_ENABLE, false))
        assertEquals(PushAgent.getInstance(set).registrationId, App.deviceToken)

        // message types: sound off is saved on the server and shown next time
        var push = pushSettings()
        push.findViewById<Switch>(R.id.switch_voice).performClick()
        // The save counts as finished when the loading dialog closes. If the dialog is still null,
        // `== false` stays false, so the wait goes on.
        waitFor("saved") { push.loadingDialog?.isShowing == false }
        // A fresh page loads its config again from the server, so the two checks below read the
        // saved state, not the switch just clicked.
        push = pushSettings()
        assertEquals(false, push.findViewById<Switch>(R.id.switch_voice).isChecked)
        assertEquals(true, push.findViewById<Switch>(R.id.switch_zhendong).isChecked)
    }

    /** The message centre's link to the message types, with the types loaded. */
    private fun pushSettings(): PushSettingActivity {
        bridge(main).pushMsg()
        val centre = Host.follow(main)!!
        // Host.tap finds the view by name, so the wait keeps the tap from running before
        // tv_setting is on screen.
        waitFor("centre") { centre.findViewById<View>(R.id.tv_setting).isShown }
        Host.tap("tv_setting")
        // Waiting for pushSettingBean means the switches reflect the loaded config before any test
        // clicks them.
        return (Host.follow(centre) as PushSettingActivity).also { push -> waitFor("config") { push.pushSettingBean != null } }
    }

    @Test
    fun messageTypeNotSavedIsSwitchedBack() {
        agreed(); loginAs()
        main = startApp()
        val push = pushSettings()
        // The server stops after the config has loaded, so the save fails. The switch must come
        // back to checked, and soundRemind stays 1.
        server.stop()
        val sound = push.findViewById<Switch>(R.id.switch_voice)
        sound.performClick()
        waitFor("refused") { push.loadingDialog?.isShowing == false }
        assertTrue(sound.isChecked)
        assertEquals(1, push.pushSettingBean!!.soundRemind)
    }

    @Test
    fun settingsPage() {
        agreed(); loginAs()
        File(app.cacheDir, "page.html").writeBytes(ByteArray(2 shl 20))
        val set = settings()
        assertEquals("V3.1.0", set.findViewById<TextView>(R.id.tv_id).text.toString())
        assertEquals("2.00MB", set.findViewById<TextView>(R.id.tv_hc).text.toString())
        // Each row opens WebActivity with the base URL plus "h5/#" and a route, for example
        // "<base>h5/#/version".
        val h5 = server.baseUrl() + "h5/#"
        assertEquals("$h5/login/ServiceAgreement", opened(set, R.id.ll_yhxy))
        assertEquals("$h5/login/PrivacyPolicy", opened(set, R.id.ll_yyzc))
        assertEquals("$h5/version", opened(set, R.id.ll_lsbb))
        set.findViewById<View>(R.id.tv_1).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(App.deviceToken, clip.getItemAt(0).text.toString())
        // A non-empty token keeps the clipboard equality above from passing on two empty strings.
        assertTrue(App.deviceToken.isNotEmpty())
        set.findViewById<View>(R.id.ll_qchc).performClick()
        idle(1000)
        assertEquals("0K", set.findViewById<TextView>(R.id.tv_hc).text.toString())
        assertFalse(File(app.cacheDir, "page.html").exists())
    }

    private fun release(type: Int, lowest: String = "v3.0.0") = reseed { seed ->
        seed.getAsJsonArray("versions").add(JsonObject().apply {
            addProperty("id", "v320"); addProperty("platformTypeName", "Android"); addProperty("versionNumber", "3.2.0")
            addProperty("lowestVersion", lowest); addProperty("upgradeType", type); addProperty("releaseType", 1)
            addProperty("enableDisableStatus", 1); addProperty("updateContent", "新版本")
            // The backslash keeps "${base}" as literal text in the seed instead of a Kotlin
            // template.
            addProperty("downloadLink", "\${base}/download/workbench-3.2.0.apk")
        })
    }

    @Test
    fun versionCheckAndUpdate() {
        release(type = 2)
        agreed(); loginAs()
        startApp()
        waitFor("update offered") { (ShadowDialog.getLatestDialog() as? VersionUpdataDialog)?.isShowing == true }
        var dialog = ShadowDialog.getLatestDialog() as VersionUpdataDialog
        assertEquals("新版本", dialog.findViewById<TextView>(R.id.tv_updata_msg).text.toString())
        // One versionRecord shows that the day's reminder reached the server.
        waitFor("reminded today") { server.records("versionRecord").size == 1 }
        dialog.findViewById<View>(R.id.tv_skip).performClick()
        assertFalse(dialog.isShowing)
        // once a day: the next start offers nothing, the version row does
        val set = settings()
        waitFor("version row") { set.findViewById<TextView>(R.id.tv_id).text.toString() == "发现新版本3.2.0，点击更新" }
        // Across the whole run, only the first dialog was ever shown. Reopening settings raised no
        // second offer; only the version row announces 3.2.0.
        assertEquals(listOf(dialog), ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdataDialog>())
        set.findViewById<View>(R.id.ll_version).performClick()
        dialog = ShadowDialog.getLatestDialog() as VersionUpdataDialog
        // tv_updata2 starts the download. The progress bar must be visible at once, and the test
        // then waits for the install intent.
        dialog.findViewById<View>(R.id.tv_updata2).performClick()
        assertTrue(dialog.findViewById<MyProgress>(R.id.progress).isShown)
        waitFor("installer") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        // The intent carries the APK MIME type, and its data goes through the app's file provider.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.dallevan.workbench.fileprovider", install.data!!.authority)
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gani.apk")
        // The downloaded gani.apk must be a real zip with a manifest entry, not just an empty
        // file.
        assertTrue(ZipFile(apk).use { it.getEntry("META-INF/MANIFEST.MF") != null })
    }

    @Test
    fun updateBelowTheLowestVersionIsForced() {
        // The lowest allowed version, v3.1.5, is above the installed 3.1.0, so the dialog hides
        // both cancel and skip.
        release(type = 2, lowest = "v3.1.5")
        agreed(); loginAs()
        startApp()
        waitFor("update") { (ShadowDialog.getLatestDialog() as? VersionUpdataDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as VersionUpdataDialog
        assertFalse(dialog.findViewById<View>(R.id.tv_cancel).isShown)
        assertFalse(dialog.findViewById<View>(R.id.tv_skip).isShown)
        // Back must not close a forced update: the dialog stays open with tv_updata showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.tv_updata).isShown)
    }
}
