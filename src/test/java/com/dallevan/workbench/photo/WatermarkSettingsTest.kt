/*
 * Checks WatermarkActivity, reached from the camera's watermark. Settings are changed there, the
 * activity finishes, and the camera is walked back through its lifecycle before its watermark
 * lines or its next photo are read. camera() makes a takePhotos call and returns the second
 * activity it opens, and switch() taps a row's switch and lets the looper settle. Settings are
 * kept per photo type and saved in MMKV, which the last test reads directly.
 */
package com.dallevan.workbench.photo

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import androidx.test.platform.app.InstrumentationRegistry
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WatermarkActivity
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** WatermarkActivity, opened from the camera's watermark: what it saves and what the next photo shows. */
class WatermarkSettingsTest : PhotoTest() {
    /** The camera for a 工作汇报 (watermarkType 1) or, with "", a 工地巡检 photo. */
    private fun camera(type: String = "1"): Activity {
        val main = startLoggedIn()
        bridge(main).takePhotos("""{"uploadParam":"{}","watermarkType":"$type","dutyName":"张三","projectName":"西湖小区"}""")
        idle()
        next()
        return next()
    }

    private fun switch(settings: Activity, row: Int) {
        settings.findViewById<View>(row).findViewById<Switch>(R.id.switch_000).performClick()
        idle()
    }

    /** The settings screen closes: the camera under it is covered no longer. */
    private fun backTo(camera: Activity) {
        // Makes the calls Android makes on an activity coming back to the front, in the same
        // order. Anything the camera reloads on restart, start or resume therefore sees the saved
        // settings.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(camera)
            callActivityOnStop(camera)
            callActivityOnRestart(camera)
            callActivityOnStart(camera)
            callActivityOnResume(camera)
        }
        idle()
    }

    @Test
    fun settingsChangeTheNextPhoto() {
        val camera = camera()
        click(camera, R.id.rl_temp)
        val settings = next()
        assertTrue(settings is WatermarkActivity)
        switch(settings, R.id.ss_7)
        switch(settings, R.id.ss_5)
        // ll_0 opens the custom row's editor: et_0 takes the label and et_1 the value, tv_3
        // confirms, and then the row is switched on.
        settings.findViewById<View>(R.id.ss_11).findViewById<View>(R.id.ll_0).performClick()
        settings.findViewById<EditText>(R.id.et_0).setText("楼层")
        settings.findViewById<EditText>(R.id.et_1).setText("3层")
        click(settings, R.id.tv_3)
        switch(settings, R.id.ss_11)
        click(settings, R.id.tv_100)
        settings.findViewById<SeekBar>(R.id.seekbar).progress = 8
        click(settings, R.id.tv_6)
        click(settings, R.id.iv_1)
        assertTrue(settings.isFinishing)
        backTo(camera)

        // The custom line comes last, after the project line that ss_7 turned on.
        assertEquals(listOf("负责人：张三", "地    点：杭州市西湖风景名胜区", "楼盘名称：西湖小区", "楼层：3层"), lines(camera, R.id.tempV_1))
        click(camera, R.id.tv_5)
        takePicture(camera.findViewById(R.id.cv_1), jpeg(1000, 1400))
        click(camera, R.id.btn_1)
        val shot = shadowOf(camera).resultIntent.getSerializableExtra("list") as ArrayList<UrlBean>
        val photo = File(shot.single().url).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Size 8 makes the watermark 1.3 times half the photo's width: past 0.6 of it.
        assertFalse(isBlue(photo.getPixel(600, 1370)))
        // The photo is 1000 wide, so half is 500 and 1.3 times that is 650. That puts x=600 on the
        // watermark and x=700 past it, near the bottom of the 1400-high photo.
        assertTrue(isBlue(photo.getPixel(700, 1370)))
    }

    @Test
    fun eachPhotoTypeKeepsItsOwnSettings() {
        val camera = camera()
        click(camera, R.id.rl_temp)
        val settings = next()
        switch(settings, R.id.ss_7)
        click(settings, R.id.iv_1)
        backTo(camera)
        assertTrue("楼盘名称：西湖小区" in lines(camera, R.id.tempV_1))
        // The site inspection template (工地巡检) has settings of its own.
        click(camera, R.id.tv_6)
        // Row 0 is the site inspection template, shown in tempV_2 without the project line. Row 1
        // goes back to the first template, whose project line is still there.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0)
        assertFalse(lines(camera, R.id.tempV_2).any { it.startsWith("楼盘名称") })
        click(camera, R.id.tv_6)
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1)
        assertTrue("楼盘名称：西湖小区" in lines(camera, R.id.tempV_1))
    }

    @Test
    fun aRegionOverTenCharactersStaysWhole() {
        val camera = camera()
        val region = "西湖小区三期十二号楼二单元"
        // The second pass reopens the editor and checks that it holds all 13 characters saved the
        // first time, not a shortened form.
        for (again in listOf(false, true)) {
            click(camera, R.id.rl_temp)
            val settings = next()
            settings.findViewById<View>(R.id.ss_3).findViewById<View>(R.id.ll_0).performClick()
            if (again) assertEquals(region, settings.findViewById<EditText>(R.id.et_1).text.toString())
            settings.findViewById<EditText>(R.id.et_1).setText(region)
            click(settings, R.id.tv_3)
            click(settings, R.id.iv_1)
            backTo(camera)
        }
    }

    @Test
    fun atMostSixLinesSwitchOn() {
        val camera = camera("")
        click(camera, R.id.rl_temp)
        val settings = next()
        // Area, person, date and place are on: two more may go on, not a third.
        switch(settings, R.id.ss_7)
        switch(settings, R.id.ss_8)
        switch(settings, R.id.ss_9)
        assertEquals("开启不能超过6个", ShadowToast.getTextOfLatestToast())
        // The refused switch is not saved. The inspection's Xunjian- keys hold true for the two
        // switches that went on and false for the third.
        val saved = MMKV.defaultMMKV()
        assertEquals(listOf(true, true, false),
            listOf("Xunjian-shuiyinProject", "Xunjian-shuiyinCompany", "Xunjian-shuiyinType").map { saved.decodeBool(it, false) })
    }
}
