/*
 * Runs a slider puzzle: a background and a piece image, decoded from Base64 strings in an
 * AuthBean, with a seek bar that moves the piece sideways. Offsets are scaled from a 300 by 150
 * reference to the background view's laid-out size. Releasing past progress 40 reports the last
 * progress to OnAuthDialogChoose and closes the dialog; otherwise the bar snaps back to 0. The
 * refresh icon loads a new image pair through Auth3DialogObserver, which replaces authBean and
 * calls setUpDataView again.
 */
package com.dallevan.workbench.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.Base64
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.dallevan.workbench.R
import com.dallevan.workbench.bean.AuthBean
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCode3Utils
import com.dallevan.workbench.util.MLog
import com.hw.common.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Auth3Dialog(var authCodeUtils: AuthCode3Utils,
                     var authBean: AuthBean?,
                     var onAuthDialogChoose: AuthCode3Utils.OnAuthDialogChoose
) : BaseDialog(authCodeUtils.activity) {

    private var im_bg: ImageView? = null
    private var im_th: ImageView? = null
    private var ll_th: LinearLayout? = null
    internal var im_refresh: ImageView? = null
    internal var seekbar: AppCompatSeekBar? = null
    private var bitmap_bg: Bitmap? = null
    private var bitmap_th: Bitmap? = null

    init {

        setUpDataView()

    }

    /**
     * Runs at construction and after each successful refresh, so it rebuilds both images from the
     * current authBean.
     */
    internal fun setUpDataView() {
        bitmap_bg = getBitmap(authBean?.originalImage)
        bitmap_th = getBitmap(authBean?.slidingImage)
        im_bg?.setImageBitmap(bitmap_bg)
        im_th?.setImageBitmap(bitmap_th)

        // Posted so width and height are read after layout. Example: a 600x300 background gives a
        // 120x120 piece, px = py = 2.0, and yheight 40 becomes a top padding of 80.
        im_bg?.post {
            bg_with = im_bg?.width ?: 0

            bg_height = im_bg?.height ?: 0

            th_with = bg_with / 5
            th_height = bg_with / 5
            im_th?.layoutParams?.width = th_with
            im_th?.layoutParams?.height = th_height

            // scale factors relative to a 300x150 reference image
            py = (bg_height / 150.0)
            px = (bg_with / 300.0)
            paddingY = (py * (authBean?.yheight ?: 0)).toInt()

            ll_th?.setPadding(0, paddingY, 0, 0)
        }
        // Back presses and outside touches do not close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun getBitmap(str: String?): Bitmap {
        val encode = Base64.decode(str, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(encode, 0, encode.size)
    }

    override fun getDialogWindowWith(): Float {
        return 1f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_auth
    }

    private var bg_with = 0
    private var bg_height = 0
    private var th_with = 0
    private var th_height = 0
    private var py = 0.0
    private var px = 0.0
    private var paddingY = 0
    private var lastProgress = 0
    /**
     * Threshold the released position must exceed; lastProgress keeps the last position the
     * listener accepted.
     */
    private var startProgress = 40

    override fun initView() {
        im_bg = findViewById(R.id.im_bg)
        ll_th = findViewById(R.id.ll_th)
        im_th = findViewById(R.id.im_th)
        im_refresh = findViewById(R.id.im_refresh)

        seekbar = findViewById(R.id.seekbar)
        seekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                MLog.v("progress", "progress:" + progress, startProgress)
                // A first move already past 40, such as a tap far along the track, is rejected;
                // resetting to 0 fires this listener again with 0, which takes the else branch.
                if (lastProgress == 0 && progress > startProgress) {
                    seekBar.progress = 0
                } else {
                    lastProgress = progress
                    // With px = 2.0, progress 50 shifts the piece 100 pixels right.
                    ll_th?.setPadding((px * progress).toInt(), paddingY, 0, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

                MLog.v("progress", "onStopTrackingTouch:", startProgress, lastProgress)
                if (lastProgress > startProgress) {
                    // Reports the raw progress, not a pixel offset.
                    onAuthDialogChoose.onAuthImageSuccessPosition(lastProgress)
                    dismiss()
                } else {
                    seekBar.progress = 0
                }
            }
        })



        im_refresh?.setOnClickListener {
            // Both controls stay disabled until the observer's success path re-enables them.
            im_refresh?.isEnabled = false
            seekbar?.isEnabled = false
            val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.roate)
            rotateAnimation.interpolator = LinearInterpolator()
            im_refresh?.startAnimation(rotateAnimation)
            // Waits 500 ms, then requests a new image for the stored mobile on an IO thread and
            // delivers the result on the main thread so the observer can touch views.
            Handler(authCodeUtils.activity.mainLooper).postDelayed({
                RetrofitClient.instance!!.sysApi!!.getVerifyImage(authCodeUtils.mobile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Auth3DialogObserver(this, rotateAnimation))
            }, 500)
        }


    }
}
