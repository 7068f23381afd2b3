/*
 * Shows a timed instruction screen with sample photos and a bulleted list of requirements, all
 * taken from a TakePhoto2Bean passed in the starting intent. onCreate reads the bean, fills the
 * views through initUI, picks the orientation and starts a ten-second countdown. Every way out
 * (the close views, the system back key and the countdown running out) goes through backPressed,
 * which returns the bean's id and name with result code 8888. The timer runs on its own thread and
 * only touches views through runOnUiThread; onDestroy cancels it.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.message.TakePhotoBean.TakePhoto2Bean
import com.dallevan.workbench.util.OpenFileUtils
import com.gyf.immersionbar.ImmersionBar
import java.util.Timer
import java.util.TimerTask

class TipCameraActivity : FragmentActivity(), View.OnClickListener {

    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var iv_4: ImageView? = null

    private var iv_5: ImageView? = null
    private var iv_6: ImageView? = null
    private var iv_7: ImageView? = null
    private var iv_8: ImageView? = null

    private var rl_1: RelativeLayout? = null
    private var rl_2: RelativeLayout? = null

    private var rl_3: RelativeLayout? = null
    private var rl_4: RelativeLayout? = null
    private var rl_5: RelativeLayout? = null
    private var rl_6: RelativeLayout? = null

    private var tv_c: TextView? = null
    private var tv_c1: TextView? = null

    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null

    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null

    /**
     * True when the bean's shootWay is 0; it makes onCreate request landscape instead of setting
     * up the status bar.
     */
    private var isHeng = false

    private var takePhotoBean: TakePhoto2Bean? = null

    /**
     * Seconds left on the countdown, reset to 10 by countDownTimer2 and decremented on the timer
     * thread.
     */
    private var num: Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tip_camera)

        // initUI and backPressed read everything from this bean, so it must be assigned before
        // initUI runs.
        takePhotoBean = intent.getSerializableExtra("takePhotoBean") as TakePhoto2Bean
        isHeng = takePhotoBean?.shootWay == 0

        initUI()

        if (isHeng) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            // In portrait, light status bar text is used and iv_1 is given to ImmersionBar as the
            // title bar view.
            ImmersionBar.with(this).statusBarDarkFont(false).titleBar(R.id.iv_1).init()
        }

        countDownTimer2()
    }

    private fun initUI() {
        ll_1 = findViewById(R.id.ll_1)
        ll_2 = findViewById(R.id.ll_2)

        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        iv_3 = findViewById(R.id.iv_3)
        iv_4 = findViewById(R.id.iv_4)

        iv_5 = findViewById(R.id.iv_5)
        iv_6 = findViewById(R.id.iv_6)
        iv_7 = findViewById(R.id.iv_7)
        iv_8 = findViewById(R.id.iv_8)

        rl_1 = findViewById(R.id.rl_1)
        rl_2 = findViewById(R.id.rl_2)

        rl_3 = findViewById(R.id.rl_3)
        rl_4 = findViewById(R.id.rl_4)
        rl_5 = findViewById(R.id.rl_5)
        rl_6 = findViewById(R.id.rl_6)

        tv_c = findViewById(R.id.tv_c)
        tv_c1 = findViewById(R.id.tv_c1)

        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        tv_3 = findViewById(R.id.tv_3)
        tv_4 = findViewById(R.id.tv_4)

        // A non-empty sampleGraphs list wins over the single sampleGraph field; if both are empty,
        // no sample image is loaded.
        if (takePhotoBean?.sampleGraphs?.isNotEmpty() == true) {
            // With two or more entries, only the first two are shown. rl_4 and rl_6 are made
            // visible and each image is loaded into a pair of views.
            if (takePhotoBean?.sampleGraphs?.size!! > 1) {
                rl_3?.visibility = View.GONE
                rl_4?.visibility = View.VISIBLE
                rl_5?.visibility = View.GONE
                rl_6?.visibility = View.VISIBLE

                // GIF URLs are loaded through asGif so they animate; the others load as static
                // images.
                if (OpenFileUtils.isGif(takePhotoBean!!.sampleGraphs!![0])) {
                    Glide.with(this).asGif().load(takePhotoBean!!.sampleGraphs!![0]).into(iv_5!!)
                    Glide.with(this).asGif().load(takePhotoBean!!.sampleGraphs!![0]).into(iv_7!!)

                } else {
                    Glide.with(this).load(takePhotoBean!!.sampleGraphs!![0]).into(iv_5!!)
                    Glide.with(this).load(takePhotoBean!!.sampleGraphs!![0]).into(iv_7!!)

                }

                if (OpenFileUtils.isGif(takePhotoBean!!.sampleGraphs!![1])) {
                    Glide.with(this).asGif().load(takePhotoBean!!.sampleGraphs!![1]).into(iv_6!!)
                    Glide.with(this).asGif().load(takePhotoBean!!.sampleGraphs!![1]).into(iv_8!!)

                } else {
                    Glide.with(this).load(takePhotoBean!!.sampleGraphs!![1]).into(iv_6!!)
                    Glide.with(this).load(takePhotoBean!!.sampleGraphs!![1]).into(iv_8!!)
                }

            } else {
                // With exactly one entry, it goes into iv_2 and iv_4, the same views the single
                // sampleGraph fallback uses.
                if (OpenFileUtils.isGif(takePhotoBean!!.sampleGraphs!![0])) {
                    Glide.with(this).asGif().load(takePhotoBean!!.sampleGraphs!![0]).into(iv_2!!)
                    Glide.with(this).asGif().load(takePhotoBean!!.sampleGraphs!![0]).into(iv_4!!)

                } else {
                    Glide.with(this).load(takePhotoBean!!.sampleGraphs!![0]).into(iv_2!!)
                    Glide.with(this).load(takePhotoBean!!.sampleGraphs!![0]).into(iv_4!!)
                }
            }
        } else if (takePhotoBean?.sampleGraph?.isNotEmpty() == true) {
            if (OpenFileUtils.isGif(takePhotoBean!!.sampleGraph!!)) {
                Glide.with(this).asGif().load(takePhotoBean?.sampleGraph).into(iv_2!!)
                Glide.with(this).asGif().load(takePhotoBean?.sampleGraph).into(iv_4!!)

            } else {
                Glide.with(this).load(takePhotoBean?.sampleGraph).into(iv_2!!)
                Glide.with(this).load(takePhotoBean?.sampleGraph).into(iv_4!!)
            }
        }

        // tv_1 and tv_3 always get the same heading, falling back to fixed default text when the
        // name is null or empty.
        if (takePhotoBean?.name?.isNotEmpty() == true) {
            tv_1?.text = takePhotoBean?.name
            tv_3?.text = takePhotoBean?.name
        } else {
            tv_1?.text = "成品保护照片要求："
            tv_3?.text = "成品保护照片要求："
        }

        if (takePhotoBean?.description?.isNotEmpty() == true) {
            // Each line becomes a bullet ending in a newline, for example "a\nb" gives "• a\n•
            // b\n".
            val arr = takePhotoBean?.description?.split("\n")

            var str = ""
            for (i in arr!!) {
                str = "$str• $i\n"
            }

            tv_2?.text = str
            tv_4?.text = str
        } else {
            tv_2?.text = "• 上传照片1-2张\n• 确保光线明亮，尽量避免拍摄在阴暗的地方\n• 确保整个图片清晰可见\n• 水平角度拍摄，避免倾斜"
            tv_4?.text = "• 上传照片1-2张\n• 确保光线明亮，尽量避免拍摄在阴暗的地方\n• 确保整个图片清晰可见\n• 水平角度拍摄，避免倾斜"
        }

        // All four close views run the same path as the back key.
        rl_1?.setOnClickListener(this)
        rl_2?.setOnClickListener(this)

        iv_1?.setOnClickListener(this)
        iv_3?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_1, R.id.rl_2 -> {
                backPressed()
            }

            R.id.iv_1, R.id.iv_3 -> {
                backPressed()
            }
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, with layout flags so the
     * content can draw behind them.
     */
    private fun hideBottomUIMenu() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Created by countDownTimer2 and cancelled in onDestroy.
     */
    private var timer: Timer? = null

    // Counts down once per second and closes the screen when the count runs out.
    private fun countDownTimer2() {
        // Any earlier timer is cancelled first, so a repeated call restarts from 10 without two
        // timers ticking.
        num = 10
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }

        timer = Timer()
        // The first tick comes after 1000 ms and later ticks every 1000 ms, on the timer's
        // background thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // Worked count: the first tick shows 9s, the tenth shows 0s, and the eleventh
                // (about 11 s in) takes num to -1 and closes the screen.
                num--

                if (num < 0) {
                    runOnUiThread {
                        backPressed()
                    }
                } else {
                    runOnUiThread {
                        tv_c?.text = "立即拍照（${num}s）"
                        tv_c1?.text = "立即拍照（${num}s）"
                    }
                }
            }
        }, 1000, 1000)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The landscape case swaps ll_1 for ll_2; other orientations leave the layouts unchanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ll_1?.visibility = View.GONE
            ll_2?.visibility = View.VISIBLE
            // The bars are hidden 300 ms later on the main thread rather than right away.
            Handler(mainLooper).postDelayed({
                hideBottomUIMenu()
            }, 300)
        }
    }

    /**
     * The result intent always carries "id" and "name", as empty strings when the bean or the
     * field is null.
     */
    private fun backPressed() {
        val intent = Intent()

        val id = takePhotoBean?.id ?: ""
        intent.putExtra("id", id)
        val name = takePhotoBean?.name ?: ""
        intent.putExtra("name", name)
        setResult(8888, intent)

        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops further ticks from running once the activity is gone.
        timer?.cancel()
        timer = null
    }

    /**
     * The system back key gives the same result and close as the on-screen controls.
     */
    override fun onBackPressed() {
        backPressed()
    }
}
