/*
 * Runs a slider puzzle check: two Base64 images from an AuthBean become a background and a square
 * piece, and dragging the seek bar moves the piece by changing its container's left padding. The
 * post block in setUpDataView computes px, py and paddingY once the background is laid out, and
 * the seek bar listener reads them. A release past startProgress hands lastProgress to
 * onAuthImageSuccessPosition and closes the dialog; refresh reloads the images, and any failure
 * closes it.
 */
package com.dallevan.workbench.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.Base64
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.AuthBean
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCode2Utils
import com.hw.common.base.BaseDialog
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.umeng.commonsdk.statistics.common.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Auth2Dialog(
    var authCodeUtils: AuthCode2Utils,
    var authBean: AuthBean?,
    var onAuthDialogChoose: AuthCode2Utils.OnAuthDialogChoose
) : BaseDialog(authCodeUtils.activity) {
    private var im_bg: ImageView? = null
    private var ll_th: LinearLayout? = null
    private var im_th: ImageView? = null
    var im_refresh: ImageView? = null
    var seekbar: AppCompatSeekBar? = null
    private var bitmap_bg: Bitmap? = null
    private var bitmap_th: Bitmap? = null
    private var bg_with = 0
    private var bg_height = 0
    private var th_with = 0
    private var th_height = 0
    private var paddingY = 0
    private var px = 0.0
    private var py = 0.0
    private var lastProgress = 0
    /**
     * Threshold used twice: a jump from 0 to above it is rejected, and a release must be above it
     * to count.
     */
    private var startProgress: Int = 40

    init {
        setUpDataView()
    }

    fun setUpDataView() {
        // init data
        bitmap_bg = getBitmap(authBean?.originalImage)
        bitmap_th = getBitmap(authBean?.slidingImage)
        im_bg?.setImageBitmap(bitmap_bg)
        im_th?.setImageBitmap(bitmap_th)
        // post waits until im_bg has been laid out, since its width and height read earlier would
        // be 0. Example: a 600x300 view gives a 120x120 piece and px = py = 2.0, and a yheight of
        // 40 becomes a top padding of 80.
        im_bg?.post {
            bg_with = im_bg?.width ?: 0
            bg_height = im_bg?.height ?: 0
            th_with = bg_with / 5
            th_height = bg_with / 5
            im_th?.layoutParams?.width = th_with
            im_th?.layoutParams?.height = th_height
            // scale from the 300x150 source image to the displayed size
            py = bg_height / 150.0
            px = bg_with / 300.0
            paddingY = (py * (authBean?.yheight ?: 0)).toInt()
            ll_th?.setPadding(0, paddingY, 0, 0)
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_auth
    }

    override fun getDialogWindowWith(): Float {
        return 1F
    }

    override fun initView() {
        im_bg = findViewById(R.id.im_bg)
        ll_th = findViewById(R.id.ll_th)
        im_th = findViewById(R.id.im_th)
        im_refresh = findViewById(R.id.im_refresh)
        seekbar = findViewById(R.id.seekbar)
        seekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                MLog.e("progress","progress:"+progress,startProgress)
                // A first change that lands straight above startProgress, such as a tap at 70,
                // snaps back to 0; that re-enters this listener with 0 and resets the piece, so
                // the piece must be dragged from the start.
                if(lastProgress == 0 && progress > startProgress){
                    seekBar.progress = 0
                }else{
                lastProgress = progress
                // Progress is treated as source units, so with px = 2.0 a progress of 90 moves the
                // piece 180 pixels right, while paddingY keeps its height.
                ll_th?.setPadding((px * progress).toInt(), paddingY, 0, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                MLog.v("progress",  "onStopTrackingTouch:",startProgress,lastProgress)
                // The dialog does not check the position itself; it passes lastProgress to the
                // callback, and any release at or below startProgress just resets the slider.
                if (lastProgress > startProgress) {
                    onAuthDialogChoose.onAuthImageSuccessPosition(lastProgress)
                    dismiss()
                } else {
                    seekBar.progress = 0
                }
            }
        })
        // Both controls stay disabled and the icon spins until the request, sent after 500 ms,
        // answers; success replaces authBean and redraws through setUpDataView, while an error
        // reply or network failure shows a toast and dismisses.
        im_refresh?.setOnClickListener { view: View? ->
            im_refresh?.isEnabled = false
            seekbar?.isEnabled = false
            val animation = AnimationUtils.loadAnimation(context, R.anim.roate)
            animation.interpolator = LinearInterpolator()
            im_refresh?.startAnimation(animation)
            val handler = Handler(authCodeUtils.activity.mainLooper)
            handler.postDelayed({
                RetrofitClient.instance!!.sysApi!!.getVerifyImage(authCodeUtils.mobile)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<AuthBean?>() {
                        override fun onSuccees(t: BaseObjectBean<AuthBean?>) {
                            authBean = t.data
                            animation.cancel()
                            im_refresh?.isEnabled = true
                            seekbar?.isEnabled = true
                            setUpDataView()
                        }

                        override fun onSuccees(msg: String) {}
                        override fun onFailure(t: BaseObjectBean<AuthBean?>) {
                            ToastUtil.show(context, t.msg)
                            dismiss()
                        }

                        override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                            ToastUtil.show(context, context.resources.getString(R.string.Common_NetErrorMsg))
                            dismiss()
                        }
                    })
            }, 500)
        }
    }

    /**
     * convert string to bitmap
     */
    private fun getBitmap(str: String?): Bitmap {
        // Flag 0 is Base64.DEFAULT, so the strings are decoded as standard Base64.
        val decode = Base64.decode(str, 0)
        return BitmapFactory.decodeByteArray(decode, 0, decode.size)
    }
}
