/*
 * A camera zoom control that pairs a vertical seek bar with four preset buttons, each shown as two
 * text views, and reports zoom values from 0.0 to 1.0 to a registered MyCameraScaleListener.
 * Dragging the bar calls setScale2. It turns the step index into a zoom value, highlights the
 * matching preset and notifies the listener. A preset click sets a fixed zoom, moves the bar
 * through setScale and notifies the listener itself. onClick and the seek-bar callback share the
 * isClick flag, so the bar movement a click causes is not reported a second time. Each interaction
 * calls setTimer, which shows ll_1000 and then swaps back to ll_2000 three seconds after the
 * latest call.
 */
package com.dallevan.workbench.view.shuiyin

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dallevan.workbench.R
import java.util.Timer
import java.util.TimerTask

class MyCameraScaleView : RelativeLayout, View.OnClickListener,View.OnLongClickListener  {
    constructor(context: Context): super(context)
    /**
     * Inflation and listener wiring happen only here. Every view field stays null until initView
     * runs, which is why all view access uses safe calls.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        initView(context)
    }
    /**
     * Bound to the main looper so the timer's task, which runs on the Timer's own background
     * thread, can post its visibility change back to the UI thread.
     */
    private val handle: Handler = Handler(context.mainLooper)
    private var my_tv_1: TextView? = null
    private var my_tv_2: TextView? = null
    private var my_tv_3: TextView? = null
    private var my_tv_4: TextView? = null
    private var ll_1000:LinearLayout? = null
    private var ll_2000:LinearLayout? = null
    private var tv_1001: TextView? = null
    private var tv_2001: TextView? = null
    private var tv_3001: TextView? = null
    private var tv_4001: TextView? = null
    private var my_vsb: VerticalSeekBar? = null
    /**
     * Holds the pending task that swaps the two layouts back; setTimer replaces it on each call.
     */
    private var timer: Timer? = null
    private fun initView(context: Context) {
        // Inflating into this makes the layout's children direct children of this view.
        val view = RelativeLayout.inflate(context, R.layout.ui_scale_camera, this)
        my_tv_1 = view.findViewById(R.id.tv_1000)
        my_tv_2 = view.findViewById(R.id.tv_2000)
        my_tv_3 = view.findViewById(R.id.tv_3000)
        my_tv_4 = view.findViewById(R.id.tv_4000)

        tv_1001 = view.findViewById(R.id.tv_1001)
        tv_2001 = view.findViewById(R.id.tv_2001)
        tv_3001 = view.findViewById(R.id.tv_3001)
        tv_4001 = view.findViewById(R.id.tv_4001)

        ll_1000 = view.findViewById(R.id.ll_1000)
        ll_2000 = view.findViewById(R.id.ll_2000)

        my_vsb = view.findViewById(R.id.vsb)
        my_vsb?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // i is a step index, not a zoom value; setScale2 converts it.
            override fun onProgressChanged(seekBar: SeekBar?,i: Int,b: Boolean) {
                // A progress change caused by a button click is skipped once
                if(isClick){
                    isClick = false
                }else{
                    setScale2(i)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        my_tv_1?.setOnClickListener(this)
        my_tv_2?.setOnClickListener(this)
        my_tv_3?.setOnClickListener(this)
        my_tv_4?.setOnClickListener(this)

        tv_1001?.setOnClickListener(this)
        tv_2001?.setOnClickListener(this)
        tv_3001?.setOnClickListener(this)
        tv_4001?.setOnClickListener(this)
    }
    private fun setTimer(){
        ll_1000?.visibility = View.VISIBLE
        ll_2000?.visibility = View.GONE
        // Cancelling first leaves only one pending swap, so repeated interactions push the swap to
        // 3000 ms after the latest one.
        timer?.cancel()
        timer = null
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Visibility must be changed on the UI thread, not on the timer thread.
                handle.post {
                    ll_1000?.visibility = View.GONE
                    ll_2000?.visibility = View.VISIBLE
                }
            }
        },3000)
    }
    /**
     * Angles other than 0, 90, 180 and 270 leave the current rotations unchanged.
     */
    fun setOrientation2(orientation: Int) {

        if(orientation==270||orientation==90){
            my_tv_1?.rotation = 90F
            my_tv_2?.rotation = 90F
            my_tv_3?.rotation = 90F
            my_tv_4?.rotation = 90F

            tv_1001?.rotation = 90F
            tv_2001?.rotation = 90F
            tv_3001?.rotation = 90F
            tv_4001?.rotation = 90F

        }else if(orientation==0||orientation==180){
            my_tv_1?.rotation = 0F
            my_tv_2?.rotation = 0F
            my_tv_3?.rotation = 0F
            my_tv_4?.rotation = 0F

            tv_1001?.rotation = 0F
            tv_2001?.rotation = 0F
            tv_3001?.rotation = 0F
            tv_4001?.rotation = 0F
        }
    }
    /**
     * For example, index 12 gives 0.070. flag2 then highlights 2x, because 0.060 <= 0.070 < 0.220,
     * and the listener receives 0.070. Steps are 0.005 apart up to index 10 and grow wider above
     * it. Any index outside 0..29, negative ones included, falls to 1.000.
     */
    private fun setScale2(zoom:Int){
        setTimer()
        var f = 0.0F
        when (zoom){
            0->f = 0F
            1->f = 0.005F
            2->f = 0.010F
            3->f = 0.015F
            4->f = 0.020F
            5->f = 0.025F
            6->f = 0.030F
            7->f = 0.035F
            8->f = 0.040F
            9->f = 0.045F
            10->f = 0.050F
            11->f = 0.060F
            12->f = 0.070F
            13->f = 0.080F
            14->f = 0.090F
            15->f = 0.100F
            16->f = 0.120F
            17->f = 0.140F
            18->f = 0.160F
            19->f = 0.180F
            20->f = 0.200F
            21->f = 0.250F
            22->f = 0.300F
            23->f = 0.360F
            24->f = 0.420F
            25->f = 0.500F
            26->f = 0.580F
            27->f = 0.680F
            28->f = 0.780F
            29->f = 0.900F
            else->f = 1.000F
        }
        // flag stays false so the bar is not set again from this value, which would re-enter
        // onProgressChanged.
        setScale(f,flag2 = true)
        mlistener?.setScale(f)
    }
    /**
     * flag moves the bar and restarts the timer. flag2 updates the preset highlight.
     */
    fun setScale(zoom:Float,flag:Boolean = false,flag2:Boolean = false,flag3:Boolean = true){
        if(flag){
            setTimer()

            // Inverse of setScale2's table: the first threshold above zoom gives the index. Each
            // value in that table maps back to its own index, for example 0.250 gives 21 and 0.2
            // gives 20. Setting progress fires onProgressChanged when the value changes.
            my_vsb?.progress = when {
                zoom < 0.005F -> 0
                zoom < 0.010F -> 1
                zoom < 0.015F -> 2
                zoom < 0.020F -> 3
                zoom < 0.025F -> 4
                zoom < 0.030F -> 5
                zoom < 0.035F -> 6
                zoom < 0.040F -> 7
                zoom < 0.045F -> 8
                zoom < 0.050F -> 9
                zoom < 0.060F -> 10
                zoom < 0.070F -> 11
                zoom < 0.080F -> 12
                zoom < 0.090F -> 13
                zoom < 0.100F -> 14
                zoom < 0.120F -> 15
                zoom < 0.140F -> 16
                zoom < 0.160F -> 17
                zoom < 0.180F -> 18
                zoom < 0.200F -> 19
                zoom < 0.220F -> 20
                zoom < 0.270F -> 21
                zoom < 0.330F -> 22
                zoom < 0.390F -> 23
                zoom < 0.450F -> 24
                zoom < 0.550F -> 25
                zoom < 0.650F -> 26
                zoom < 0.750F -> 27
                zoom < 0.850F -> 28
                zoom < 0.950F -> 29
                else -> 30
            }


        }
        // Bands: below 0.005 is the 广角 preset, below 0.060 is 1x, below 0.220 is 2x, and anything
        // higher is 10x. For example, 0.05 from a 1x click stays in the 1x band.
        if(flag2){
            if(zoom < 0.005F){
                setChushi()
                my_tv_4?.isActivated = true
                tv_4001?.isActivated = true
                tv_4001?.text = "广角"
            }else if(zoom < 0.060F){
                setChushi()
                my_tv_3?.isActivated = true
                tv_3001?.isActivated = true
                tv_3001?.text = "1x"
            }else if(zoom < 0.220F){
                setChushi()
                my_tv_2?.isActivated = true
                tv_2001?.isActivated = true
                tv_2001?.text = "2x"
            }else{
                setChushi()
                my_tv_1?.isActivated = true
                tv_1001?.isActivated = true
                tv_1001?.text = "10x"
            }

        }


    }

    /**
     * Clears every highlight and label so that only one preset is active, and only the active one
     * shows text.
     */
    private fun setChushi(){
        my_tv_1?.isActivated = false
        my_tv_2?.isActivated = false
        my_tv_3?.isActivated = false
        my_tv_4?.isActivated = false
        tv_1001?.isActivated = false
        tv_2001?.isActivated = false
        tv_3001?.isActivated = false
        tv_4001?.isActivated = false
        tv_1001?.text = ""
        tv_2001?.text = ""
        tv_3001?.text = ""
        tv_4001?.text = ""
    }


    private var mlistener:MyCameraScaleListener? = null
    fun setListenter(mlistener: MyCameraScaleListener){
        this.mlistener = mlistener
    }
    /**
     * True for the whole of onClick. Setting progress there triggers onProgressChanged
     * synchronously, and this flag makes that call skip setScale2.
     */
    private var isClick = false
    override fun onClick(p0: View?) {
        isClick = true
        setChushi()
        when(p0?.id){
            R.id.tv_1000,R.id.tv_1001->{
                my_tv_1?.isActivated = true
                tv_1001?.isActivated = true
                tv_1001?.text = "10x"
                // flag2 is false because the highlight was already set above. flag moves the bar
                // to index 30.
                setScale(1.0F,flag = true,flag3 = false)
                mlistener?.setScale(1.0F)

            }
            R.id.tv_2000,R.id.tv_2001->{
                my_tv_2?.isActivated = true
                tv_2001?.isActivated = true
                tv_2001?.text = "2x"
                setScale(0.2F,flag = true,flag3 = false)
                mlistener?.setScale(0.2F)
            }
            R.id.tv_3000,R.id.tv_3001->{
                my_tv_3?.isActivated = true
                tv_3001?.isActivated = true
                tv_3001?.text = "1x"
                setScale(0.05F,flag = true,flag3 = false)
                mlistener?.setScale(0.05F)
            }
            R.id.tv_4000,R.id.tv_4001->{
                my_tv_4?.isActivated = true
                tv_4001?.isActivated = true
                tv_4001?.text = "广角"
                setScale(0.0F,flag = true,flag3 = false)
                mlistener?.setScale(0.0F)
            }
        }
        // Reset here as well, because if the progress did not change (for example, tapping 10x
        // twice) the callback never ran to clear the flag.
        isClick = false
    }

    /**
     * A long press only restarts the three-second display. Returning true consumes the event, so
     * no click follows it.
     */
    override fun onLongClick(p0: View?): Boolean {

        setTimer()
        return true
    }


    /**
     * Receives each zoom value chosen through this view, in the range 0.0 to 1.0.
     */
    interface MyCameraScaleListener{
        fun setScale(zoom:Float)
    }
}
