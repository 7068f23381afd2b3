/*
 * Drives a settings screen that chooses which labelled lines appear on a preview overlay and edits
 * their text. Each switch or text edit writes its choice to the default MMKV store and posts a
 * photoChargeBean on EventBus, then refreshes the preview. setData rebuilds the line list from
 * storage and hands it to all three template views, while the header switches update their
 * template directly. isType comes from the launching intent and decides, through setType, which
 * template and which switches are shown. A second panel sets a size with a SeekBar; it animates
 * the preview at once but saves the value only when confirmed, and a global layout listener keeps
 * tv_3 above the soft keyboard.
 */
package com.dallevan.workbench.activity

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.message.TakePhotoBean
import com.dallevan.workbench.bean.photoChargeBean
import com.dallevan.workbench.bean.shuiyin.ShuiyinSelectBean
import com.dallevan.workbench.constants.GaniConstansKey
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.TimerUtils
import com.dallevan.workbench.view.shuiyin.yangshi.ShuiyinSelect
import com.dallevan.workbench.view.shuiyin.yangshi.ShuiyinSelectListener
import com.dallevan.workbench.view.shuiyin.yangshi.TempView1
import com.dallevan.workbench.view.shuiyin.yangshi.TempView2
import com.dallevan.workbench.view.shuiyin.yangshi.TempView3
import com.google.gson.Gson
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.mmkv.MMKV

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

/**
 * Serves as the click handler for its own views and as the ShuiyinSelectListener for all fifteen
 * switch rows, telling them apart by view id.
 */
class WatermarkActivity : BaseTitleActivity() ,View.OnClickListener, ShuiyinSelectListener {

    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var tv_5: TextView? = null
    private var tv_6: TextView? = null
    private var ss_0: ShuiyinSelect? = null
    private var ss_1: ShuiyinSelect? = null
    private var ss_2: ShuiyinSelect? = null
    private var ss_3: ShuiyinSelect? = null
    private var ss_4: ShuiyinSelect? = null
    private var ss_5: ShuiyinSelect? = null
    private var ss_6: ShuiyinSelect? = null
    private var ss_7: ShuiyinSelect? = null
    private var ss_8: ShuiyinSelect? = null
    private var ss_9: ShuiyinSelect? = null
    private var ss_10: ShuiyinSelect? = null
    private var ss_11: ShuiyinSelect? = null
    private var ss_12: ShuiyinSelect? = null
    private var ss_13: ShuiyinSelect? = null
    private var ss_14: ShuiyinSelect? = null
    private var tempV_1: TempView1? = null
    private var tempV_2: TempView2? = null
    private var tempV_3: TempView3? = null
    private var tv_100: TextView? = null
    private var ll_100: LinearLayout? = null
    private var seekbar: SeekBar? = null
    private var rl_temp: RelativeLayout? = null
    /**
     * Size step from the SeekBar, stored under "shuiyinchicun"; GaniConstansKey.setScale turns it
     * into the factor applied to rl_temp. Starts at 5, which is also the default read from
     * storage.
     */
    private var scale = 5
    /**
     * Template selector from the intent extra: 1 and 2 each pick their own template and switches,
     * and any other value falls to the default branch in setType.
     */
    private var isType = 0
    private var takePhotoBean: TakePhotoBean? = null

    private var ll_3: LinearLayout? = null

    private var ll_20: LinearLayout? = null
    private var et_0: EditText? = null

    private var et_1: EditText? = null
    private var id = 0 // 0 标题，1 施工区域，2、3、4 自定义项

    /**
     * Count of enabled lines, rebuilt by setData. A line is counted even when its value is empty,
     * so this can be larger than mList.size.
     */
    private var isMax = 0
    /**
     * Lines shown on the templates, in fixed order: region, responsible person, date, address,
     * project, company, report type, content, then the three custom items.
     */
    private val mList: MutableList<String> = ArrayList()
    /**
     * Refreshes the time display once a minute; cancelled and cleared in onDestroy.
     */
    private var timer: Timer? = Timer()
    /**
     * Scale factor currently held by rl_temp, that is, the end point of the last animation;
     * setScale uses it as the start of the next one.
     */
    private var isScaleBefore = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are read before super.onCreate, so they are already set if the base class
        // builds the views during that call. The cast is non-nullable, so a missing takePhotoBean
        // extra throws here.
        isType = intent.getIntExtra("isType",0)
        takePhotoBean = intent.getSerializableExtra("takePhotoBean") as TakePhotoBean
        GaniConstansKey.setType(isType)
        super.onCreate(savedInstanceState)
        // Runs immediately and then every 60 000 ms on the Timer's own thread, which is why the
        // view updates are posted with runOnUiThread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    tempV_3?.setTime(GaniConstansKey.setData())
                    ss_0?.setData2(GaniConstansKey.setData())
                }
            }
        }, 0, 60 * 1000)

        //软键盘弹出时调整布局
        val decorView = window.decorView
        // Fires on every layout pass; the hidden height is compared with the last one, so
        // setLayout runs only when that height changes.
        decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            decorView.getWindowVisibleDisplayFrame(r)
            // Screen height below the visible frame. Example: a 2000 px root with its visible
            // bottom at 1200 gives 800, which is over 15% (300) and counts as the keyboard; a
            // remaining gap of 100 gives 100 and counts as hidden.
            val rootInvisibleHeight = decorView.rootView.height - r.bottom
            if (rootInvisibleHeight != mPreviousKeyboardHeight) {
                // Both branches pass the same height to setLayout, so the 15% threshold only
                // labels the case; the margin follows the measured height either way.
                if (rootInvisibleHeight > decorView.rootView.height * 0.15) { //软键盘弹出
                    setLayout(rootInvisibleHeight)
                } else { //软键盘隐藏
                    setLayout(rootInvisibleHeight)
                }
                mPreviousKeyboardHeight = rootInvisibleHeight
            }
        }

    }

    /**
     * Starts at -1, a value no measurement yields, so the first layout pass always runs setLayout.
     */
    private var mPreviousKeyboardHeight = -1
    /**
     * 根据软键盘高度调整 tv_3 的底部边距
     */
    private fun setLayout(keypadHeight: Int) {
        val marginLayoutParams = tv_3?.layoutParams as ViewGroup.MarginLayoutParams
        // Only an exact 0 gets the fixed 40 px margin; any other height h gets h + 30. For
        // example, 800 gives 830, and a leftover 100 gives 130.
        if(keypadHeight==0){
            marginLayoutParams.bottomMargin = 40
        }else{
            marginLayoutParams.bottomMargin = keypadHeight+30
        }
        // Assigning the params back is what makes the view apply the new margin on its next
        // layout.
        tv_3?.layoutParams = marginLayoutParams
    }

    /**
     * Hides all three templates and switches ss_0 to ss_4, then shows the ones for isType; ss_5 to
     * ss_14 are not touched here. Also called when leaving the edit panel, to restore the template
     * that onClick(ShuiyinSelect, ...) hid.
     */
    private fun setType() {
        tempV_1?.setVisibility(View.GONE)
        tempV_2?.visibility = View.GONE
        tempV_3?.setVisibility(View.GONE)

        ss_0?.visibility = View.GONE
        ss_1?.visibility = View.GONE
        ss_2?.visibility = View.GONE
        ss_3?.visibility = View.GONE
        ss_4?.visibility = View.GONE
        // Type 1 shows tempV_1 with ss_1, ss_3 and ss_4; type 2 shows tempV_3 with only ss_0; any
        // other value shows tempV_2 with ss_2, ss_3 and ss_4.
        when(isType){
            1->{
                tempV_1?.visibility = View.VISIBLE

                ss_1?.visibility = View.VISIBLE
                ss_3?.visibility = View.VISIBLE
                ss_4?.visibility = View.VISIBLE
            }
            2->{
                tempV_3?.setVisibility(View.VISIBLE)
                ss_0?.visibility = View.VISIBLE
            }
            else->{
                tempV_2?.setVisibility(View.VISIBLE)

                ss_2?.visibility = View.VISIBLE
                ss_3?.visibility = View.VISIBLE
                ss_4?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Rebuilds mList and isMax from storage on every call and pushes them to the templates and
     * switches. isInit is true only for the first call from initView. Only then are the switches'
     * checked states loaded, so refreshes after a toggle or edit leave the switches as the user
     * set them.
     */
    private fun setData(isInit:Boolean) {

        mList.clear()
        isMax = 0
        // Type 2 skips the shuiyinquyu and shuiyinren lines entirely, so neither is listed nor
        // counted.
        if(isType!=2){
            var shuiyinquyu = MMKV.defaultMMKV().decodeParcelable(GaniConstansKey.shuiyinquyu, ShuiyinSelectBean::class.java)
            // Default for the region switch when no bean is stored: off for type 1 and on for any
            // other type.
            val isSelect = if(isType==1) false else true
            if(isInit) ss_3?.setIsCheck(shuiyinquyu?.isSelect?:isSelect)
            ss_3?.setData2(shuiyinquyu?.name2?:"")
            // With no stored bean, the region is counted by the same default as its switch.
            if(shuiyinquyu?.isSelect?:isSelect){
                // A line is counted whenever it is enabled but listed only when it has text. For
                // example, region on with an empty name2 adds 1 to isMax and nothing to mList.
                isMax++
                if(!shuiyinquyu?.name2.isNullOrEmpty()){
                    mList.add("施工区域："+shuiyinquyu?.name2)
                }
            }

            // Defaults to on when never stored.
            var shuiyinren = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinren,true)
            if(isInit) ss_4?.setIsCheck(shuiyinren)
            if(shuiyinren){
                isMax++
                if(!takePhotoBean?.dutyName.isNullOrEmpty()){
                    mList.add("负责人："+takePhotoBean?.dutyName)
                }
                // The ss_4 label and value are refreshed only while this line is on, so turning it
                // off leaves the last shown value on the switch.
                ss_4?.setData("负责人")
                ss_4?.setData2(takePhotoBean?.dutyName?:"")
            }
        }

        // Date line, on by default. TimerUtils.getTimer10() is called separately for the switch
        // and for the list, so both show the time of this call.
        var shuiyinTime = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinTime,true)
        if(isInit) ss_5?.setIsCheck(shuiyinTime)
        ss_5?.setData2(TimerUtils.getTimer10())
        if(shuiyinTime){
            isMax++
            mList.add("拍摄日期："+TimerUtils.getTimer10())
        }

        // App.address is read at the moment of the call, so a refresh triggered by a later toggle
        // picks up any newer value.
        var shuiyinAddress = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinAddress,true)
        if(isInit) ss_6?.setIsCheck(shuiyinAddress)
        ss_6?.setData2(App.address)
        if(shuiyinAddress){
            isMax++
            if(!App.address.isNullOrEmpty()){
                mList.add("地    点："+App.address)
            }
        }

        // This switch and the company, report type and content switches that follow all default to
        // off.
        var shuiyinProject = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinProject,false)
        if(isInit) ss_7?.setIsCheck(shuiyinProject)
        ss_7?.setData2(takePhotoBean?.projectName?:"")
        if(shuiyinProject){
            isMax++
            if(!takePhotoBean?.projectName.isNullOrEmpty()){
                mList.add("楼盘名称："+takePhotoBean?.projectName)
            }
        }
        var shuiyinCompany = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinCompany,false)
        if(isInit) ss_8?.setIsCheck(shuiyinCompany)
        var loginBean =
            MemberManager.getInstane()!!.getLoginBean()
        // The company label prefers a non-empty companyNickname, then companyName, then an empty
        // string; the result of getInstane() is asserted non-null with !!.
        var companyNickname = if(loginBean?.companyNickname.isNullOrEmpty()){
            loginBean?.companyName?:""
        }else{
            loginBean!!.companyNickname!!
        }
        ss_8?.setData2(companyNickname)
        if(shuiyinCompany){
            isMax++
            if(!companyNickname.isNullOrEmpty()){
                mList.add("服务商："+companyNickname)
            }
        }
        var shuiyintype = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinType,false)
        if(isInit) ss_9?.setIsCheck(shuiyintype)
        ss_9?.setData2(takePhotoBean?.reportType?:"")
        if(shuiyintype){
            isMax++
            if(!takePhotoBean?.reportType.isNullOrEmpty()){
                mList.add("汇报类型："+takePhotoBean?.reportType)
            }
        }

        var shuiyinContont = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinContont,false)
        if(isInit) ss_10?.setIsCheck(shuiyinContont)
        // Content is cut to its first 40 characters, both for the switch and for the line; for
        // example, a 55-character text keeps characters 0 to 39. Null content becomes an empty
        // string.
        var remarks = takePhotoBean?.content?.let {
            if(it.length>40){
                it.substring(0,40)
            }else{
                it
            }
        }?:""
        ss_10?.setData2(remarks)
        if(shuiyinContont){
            isMax++
            if(!remarks.isNullOrEmpty()){
                mList.add("施工内容："+remarks)
            }
        }

        // Custom items have no default on-state: each is counted only when a stored bean has
        // isSelect true. An unnamed item falls back to its numbered default label, both on the
        // switch and in the line.
        var zidingyi = MMKV.defaultMMKV().decodeParcelable(GaniConstansKey.zidingyi1, ShuiyinSelectBean::class.java)
        if(isInit) ss_11?.setIsCheck(zidingyi?.isSelect?:false)
        ss_11?.setData2(zidingyi?.name2?:"")
        ss_11?.setData(zidingyi?.name?:"自定义1")
        if(zidingyi?.isSelect==true){
            isMax++
            if(!zidingyi?.name2.isNullOrEmpty()){
                mList.add((zidingyi?.name?:"自定义1")+"："+zidingyi?.name2)
            }
        }

        var zidingyi2 = MMKV.defaultMMKV().decodeParcelable(GaniConstansKey.zidingyi2, ShuiyinSelectBean::class.java)
        if(isInit) ss_12?.setIsCheck(zidingyi2?.isSelect?:false)
        ss_12?.setData2(zidingyi2?.name2?:"")
        ss_12?.setData(zidingyi2?.name?:"自定义2")
        if(zidingyi2?.isSelect==true){
            isMax++
            if(!zidingyi2?.name2.isNullOrEmpty()){
                mList.add((zidingyi2?.name?:"自定义2")+"："+zidingyi2?.name2)
            }
        }

        var zidingyi3 = MMKV.defaultMMKV().decodeParcelable(GaniConstansKey.zidingyi3, ShuiyinSelectBean::class.java)
        if(isInit) ss_13?.setIsCheck(zidingyi3?.isSelect?:false)
        ss_13?.setData2(zidingyi3?.name2?:"")
        ss_13?.setData(zidingyi3?.name?:"自定义3")
        if(zidingyi3?.isSelect==true){
            isMax++
            if(!zidingyi3?.name2.isNullOrEmpty()){
                mList.add((zidingyi3?.name?:"自定义3")+"："+zidingyi3?.name2)
            }
        }

        // All three templates receive the same list, whether or not they are visible.
        tempV_1?.setData(mList)
        tempV_2?.setData(mList)
        tempV_3?.setData(mList)

        // Every line switch from ss_3 to ss_13 receives the same enabled count, including those
        // hidden by setType.
        ss_3?.setMax(isMax)
        ss_4?.setMax(isMax)
        ss_5?.setMax(isMax)
        ss_6?.setMax(isMax)
        ss_7?.setMax(isMax)
        ss_8?.setMax(isMax)
        ss_9?.setMax(isMax)
        ss_10?.setMax(isMax)
        ss_11?.setMax(isMax)
        ss_12?.setMax(isMax)
        ss_13?.setMax(isMax)
    }

    /**
     * Start factor of the animation being built, copied from isScaleBefore before that field is
     * replaced.
     */
    private var isScaleBefore2 =1f
    /**
     * Animates rl_temp from the previous factor to the one GaniConstansKey.setScale returns for
     * the current step.
     */
    private fun setScale() {
        isScaleBefore2 = isScaleBefore
        isScaleBefore = GaniConstansKey.setScale(scale)
        // The pivot sits at x 0 and y 1.0 of the view itself, so the preview grows and shrinks
        // from its bottom-left corner.
        val scaleAnimation = ScaleAnimation(isScaleBefore2, isScaleBefore, isScaleBefore2, isScaleBefore,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f)
        // Keeps the end scale after the animation; without this, a view animation snaps back to
        // the laid-out size.
        scaleAnimation.fillAfter = true
        rl_temp?.startAnimation(scaleAnimation)
    }

    override fun initView() {
        super.initView()

        iv_1 = findViewById<ImageView>(R.id.iv_1)
        iv_2 = findViewById<ImageView>(R.id.iv_2)
        tv_100 = findViewById<TextView>(R.id.tv_100)
        tv_2 = findViewById<TextView>(R.id.tv_2)
        tv_3 = findViewById<TextView>(R.id.tv_3)
        tv_4 = findViewById<TextView>(R.id.tv_4)
        tv_5 = findViewById<TextView>(R.id.tv_5)
        tv_6 = findViewById<TextView>(R.id.tv_6)
        et_1 = findViewById<EditText>(R.id.et_1)
        et_0 = findViewById<EditText>(R.id.et_0)

        seekbar = findViewById<SeekBar>(R.id.seekbar)

        ll_100 = findViewById<LinearLayout>(R.id.ll_100)
        ll_3 = findViewById<LinearLayout>(R.id.ll_3)
        ll_20 = findViewById<LinearLayout>(R.id.ll_20)

        ss_0 = findViewById(R.id.ss_0)
        ss_1 = findViewById(R.id.ss_1)
        ss_2 = findViewById(R.id.ss_2)
        ss_3 = findViewById(R.id.ss_3)
        ss_4 = findViewById(R.id.ss_4)
        ss_5 = findViewById(R.id.ss_5)
        ss_6 = findViewById(R.id.ss_6)
        ss_7 = findViewById(R.id.ss_7)
        ss_8 = findViewById(R.id.ss_8)
        ss_9 = findViewById(R.id.ss_9)
        ss_10 = findViewById(R.id.ss_10)
        ss_11 = findViewById(R.id.ss_11)
        ss_12 = findViewById(R.id.ss_12)
        ss_13 = findViewById(R.id.ss_13)
        ss_14 = findViewById(R.id.ss_14)

        // Every switch row, visible or not, reports to this activity; onCheckedChanged and
        // onClick(ShuiyinSelect, ...) sort the rows by id.
        ss_0?.setListener(this)
        ss_1?.setListener(this)
        ss_2?.setListener(this)
        ss_3?.setListener(this)
        ss_4?.setListener(this)
        ss_5?.setListener(this)
        ss_6?.setListener(this)
        ss_7?.setListener(this)
        ss_8?.setListener(this)
        ss_9?.setListener(this)
        ss_10?.setListener(this)
        ss_11?.setListener(this)
        ss_12?.setListener(this)
        ss_13?.setListener(this)
        ss_14?.setListener(this)

        // Progress and background are tinted with the same colour.
        seekbar?.progressTintList = ColorStateList.valueOf(Color.parseColor("#d9d9d9"))
        seekbar?.progressBackgroundTintList = ColorStateList.valueOf(Color.parseColor("#d9d9d9"))

        tempV_1 = findViewById<TempView1>(R.id.tempV_1)
        tempV_2 = findViewById<TempView2>(R.id.tempV_2)
        tempV_3 = findViewById<TempView3>(R.id.tempV_3)

        rl_temp = findViewById<RelativeLayout>(R.id.rl_temp)

        // Each progress change, whether from the user or from code, stores the step in scale and
        // re-animates at once; nothing is saved until tv_6.
        seekbar?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                scale = progress
                setScale()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        et_0?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Length is measured after trimming, so spaces at the edges do not count.
                // Rewriting the field calls this watcher again with at most 6 characters, which
                // ends the repeat. Example: "abcdefgh" becomes "abcdef".
                if(s.toString().trim().length>6){
                    ToastUtil.show(this@WatermarkActivity, "最多输入6个字")
                    et_0?.setText(s.toString().trim().substring(0,6))
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        et_1?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The limit follows id at the moment of typing: 10 for the title item (id 0) and
                // 20 for the region and custom items.
                val total = if(id==0){
                    10
                }else{
                    20
                }
                if(s.toString().trim().length>total){
                    ToastUtil.show(this@WatermarkActivity, "最多输入${total}个字")
                    et_1?.setText(s.toString().trim().substring(0,total))
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Order of setup: setType picks visibility, setData(true) loads the line switches and
        // builds the list, and then the header switch for the type is loaded below.
        setType()
        setData(true)

        // Each type loads a different header switch. ss_1 and ss_0 read plain booleans that
        // default to on, while the title switch ss_2 reads a stored bean whose isSelect also
        // defaults to on.
        when(isType){
            1->{
                var select = MMKV.defaultMMKV().decodeBool("shuiyinlogo",true)
                ss_1?.setIsCheck(select)
                tempV_1?.setShowTitle(select,"")
            }
            2-> {
                var select = MMKV.defaultMMKV().decodeBool("shuiyindata",true)
                ss_0?.setIsCheck(select)
                tempV_3?.setShowTitle(select,"")
            }
            else->{
                var shuiyinbiaoti = MMKV.defaultMMKV().decodeParcelable(
                    "shuiyinbiaoti",
                    ShuiyinSelectBean::class.java
                )
                ss_2?.setIsCheck(shuiyinbiaoti?.isSelect?:true)
                ss_2?.setData2(shuiyinbiaoti?.name2?:"")
                // With no stored text, the switch shows an empty value but the preview shows the
                // default title string.
                tempV_2?.setShowTitle(shuiyinbiaoti?.isSelect?:true,shuiyinbiaoti?.name2?:"工地巡检")
            }
        }

        // The shutter switch is only loaded and saved here; no preview depends on it.
        var kuaimenPaishe = MMKV.defaultMMKV().decodeBool("kuaimenshengyin",false)
        ss_14?.setIsCheck(kuaimenPaishe)

        scale = MMKV.defaultMMKV().decodeInt("shuiyinchicun",5)
        // If this changes the progress, the SeekBar listener first animates from the initial
        // factor 1. The next two lines then make setScale animate from the stored factor to
        // itself, which leaves the preview at that size.
        seekbar?.progress = scale
        isScaleBefore = GaniConstansKey.setScale(scale)
        setScale()
        tv_100?.setOnClickListener(this)
        tv_2?.setOnClickListener(this)
        tv_3?.setOnClickListener(this)
        tv_5?.setOnClickListener(this)
        tv_6?.setOnClickListener(this)
        iv_1?.setOnClickListener(this)
        iv_2?.setOnClickListener(this)

    }

    /**
     * The page name reported is the screen title.
     */
    override fun getUmengPageName(): String {
        return getTitleStr()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_watermark
    }

    override fun getTitleStr(): String {
        return "水印设置"
    }

    /**
     * Closes without further saving. Switch and text changes are stored as they are made, but a
     * size that was not confirmed is dropped.
     */
    override fun onLeftClick() {
        finish()
    }

    override fun onFinishClick() {
    }

    override fun onRightClick() {
    }

    private fun setEditTextEditable(editText: EditText?,value:Boolean) {
        if(value){
            editText?.setFocusableInTouchMode(true)
            editText?.requestFocus()
        }else{
            editText?.setFocusableInTouchMode(false)
            editText?.clearFocus()
        }
    }

    /**
     * Handles the plain views: iv_1 and tv_2 close the screen; iv_2 and tv_3 leave the edit panel,
     * and tv_3 also saves; tv_100, tv_5 and tv_6 open, cancel and confirm the size panel.
     */
    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.iv_1->{
                finish()
            }
            R.id.iv_2->{
                // Leaves the edit panel without storing the typed text; setType brings back the
                // template that onClick(ShuiyinSelect, ...) hid.
                setType()
                hideInputMethod()
                rl_temp?.visibility = View.VISIBLE
                ll_100?.visibility = View.VISIBLE
                ll_20?.visibility = View.GONE
            }
            R.id.tv_100->{
                // Opens the size panel and marks the preview with a bordered background and 18 px
                // padding. Setting the progress pushes scale back to the SeekBar, which can
                // trigger another setScale.
                rl_temp?.background = resources.getDrawable(R.drawable.xuxian_biankuang)
                rl_temp?.setPadding(18,18,18,18)
                ll_100?.visibility = View.GONE
                ll_3?.visibility = View.VISIBLE
                seekbar?.progress = scale
            }
            R.id.tv_2->{
                finish()
            }
            R.id.tv_3->{
                // Same exit as iv_2, after which the typed text is written to the bean for the
                // item chosen by id.
                setType()
                hideInputMethod()
                rl_temp?.visibility = View.VISIBLE
                ll_100?.visibility = View.VISIBLE
                ll_20?.visibility = View.GONE
                when(id){

                    0->{
                        // Reading and rewriting the bean keeps its stored isSelect. When nothing
                        // is stored yet, Gson builds a bean holding only name2 from a small JSON
                        // text, in which toJson quotes and escapes the string.
                        val shuiyinbiaoti = MMKV.defaultMMKV().decodeParcelable(
                            "shuiyinbiaoti",
                            ShuiyinSelectBean::class.java
                        )
                        val trim = et_1?.text?.trim()
                        if(shuiyinbiaoti!=null){
                            shuiyinbiaoti.name2 = trim.toString()
                            MMKV.defaultMMKV().encode("shuiyinbiaoti",shuiyinbiaoti)
                        }else{
                            val json = "{\"name2\": ${Gson().toJson(trim?.toString())}}"
                            val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                            MMKV.defaultMMKV().encode("shuiyinbiaoti",bean)
                        }
                        // The title is not part of mList, so instead of calling setData the switch
                        // value and tempV_2 are updated directly; the on-state keeps its default
                        // of true.
                        EventBus.getDefault().post(photoChargeBean())
                        ss_2?.setData2(trim.toString())
                        tempV_2?.setShowTitle(shuiyinbiaoti?.isSelect?:true,trim.toString())
                    }

                    1->{
                        var shuiyinquyu = MMKV.defaultMMKV().decodeParcelable(
                            GaniConstansKey.shuiyinquyu,
                            ShuiyinSelectBean::class.java
                        )
                        val trim = et_1?.text?.trim()
                        if(shuiyinquyu!=null){
                            shuiyinquyu.name2 = trim.toString()
                            MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinquyu,shuiyinquyu)
                        }else{
                            val json = "{\"name2\": ${Gson().toJson(trim?.toString())}}"
                            val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                            MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinquyu,bean)
                        }
                        EventBus.getDefault().post(photoChargeBean())
                        // The region text is part of the list, so setData(false) rebuilds the
                        // preview without touching switch states.
                        setData(false)
                    }

                    2->{
                        val zidingyi = MMKV.defaultMMKV().decodeParcelable(
                            GaniConstansKey.zidingyi1,
                            ShuiyinSelectBean::class.java
                        )
                        val trim = et_1?.text?.trim()
                        // Custom items store both the label from et_0 and the value from et_1; ids
                        // 3 and 4 repeat this with their own keys.
                        val trim0 = et_0?.text?.trim()
                        if(zidingyi!=null){
                            zidingyi.name2 = trim.toString()
                            zidingyi.name = trim0.toString()
                            MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi1,zidingyi)
                        }else{
                            val json = "{\"name2\": ${Gson().toJson(trim?.toString())}, \"name\": ${Gson().toJson(trim0?.toString())}}"
                            val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                            MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi1,bean)
                        }
                        EventBus.getDefault().post(photoChargeBean())
                        setData(false)
                    }
                    3->{
                        val zidingyi = MMKV.defaultMMKV().decodeParcelable(
                            GaniConstansKey.zidingyi2,
                            ShuiyinSelectBean::class.java
                        )
                        val trim = et_1?.text?.trim()
                        val trim0 = et_0?.text?.trim()
                        if(zidingyi!=null){
                            zidingyi.name2 = trim.toString()
                            zidingyi.name = trim0.toString()
                            MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi2,zidingyi)
                        }else{
                            val json = "{\"name2\": ${Gson().toJson(trim?.toString())}, \"name\": ${Gson().toJson(trim0?.toString())}}"
                            val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                            MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi2,bean)
                        }
                        EventBus.getDefault().post(photoChargeBean())
                        setData(false)
                    }
                    4->{
                        val zidingyi = MMKV.defaultMMKV().decodeParcelable(
                            GaniConstansKey.zidingyi3,
                            ShuiyinSelectBean::class.java
                        )
                        val trim = et_1?.text?.trim()
                        val trim0 = et_0?.text?.trim()
                        if(zidingyi!=null){
                            zidingyi.name2 = trim.toString()
                            zidingyi.name = trim0.toString()
                            MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi3,zidingyi)
                        }else{
                            val json = "{\"name2\": ${Gson().toJson(trim?.toString())}, \"name\": ${Gson().toJson(trim0?.toString())}}"
                            val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                            MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi3,bean)
                        }
                        EventBus.getDefault().post(photoChargeBean())
                        setData(false)
                    }
                }
            }
            R.id.tv_5->{
                rl_temp?.background = null
                rl_temp?.setPadding(0,0,0,0)
                ll_100?.visibility = View.VISIBLE
                ll_3?.visibility = View.GONE

                // Cancelling drops the unsaved step by reloading the stored one (default 5) and
                // animating back to it. The SeekBar position is only resynced when tv_100 opens
                // the panel again.
                scale = MMKV.defaultMMKV().decodeInt("shuiyinchicun",5)
                setScale()
            }
            R.id.tv_6->{
                // Only this confirm action stores the size step and notifies listeners.
                MMKV.defaultMMKV().encode("shuiyinchicun",scale)
                EventBus.getDefault().post(photoChargeBean())
                rl_temp?.background = null
                rl_temp?.setPadding(0,0,0,0)
                ll_100?.visibility = View.VISIBLE
                ll_3?.visibility = View.GONE
            }
        }
    }

    private fun hideInputMethod() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard for the window of whichever view currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
    }

    /**
     * Every switch stores its new state and posts photoChargeBean before updating the screen. ss_0
     * to ss_2 update their template's header directly, the line switches ss_3 to ss_13 rebuild
     * through setData(false), and ss_14 is only stored.
     */
    override fun onCheckedChanged(buttonView: ShuiyinSelect, isChecked: Boolean) {
        when(buttonView?.id){
            R.id.ss_0->{
                MMKV.defaultMMKV().encode("shuiyindata",isChecked)
                EventBus.getDefault().post(photoChargeBean())
                tempV_3?.setShowTitle(isChecked,"")
            }
            R.id.ss_1->{
                MMKV.defaultMMKV().encode("shuiyinlogo",isChecked)
                EventBus.getDefault().post(photoChargeBean())
                tempV_1?.setShowTitle(isChecked,"")
            }
            R.id.ss_2->{
                // The bean is read and rewritten so that its stored name2 survives the toggle;
                // when none is stored, a bean holding only isSelect is created from JSON.
                var shuiyinbiaoti = MMKV.defaultMMKV().decodeParcelable(
                    "shuiyinbiaoti",
                    ShuiyinSelectBean::class.java
                )
                if(shuiyinbiaoti!=null){
                    shuiyinbiaoti.isSelect = isChecked
                    MMKV.defaultMMKV().encode("shuiyinbiaoti",shuiyinbiaoti)
                }else{
                    val json = "{\"isSelect\": $isChecked}"
                    val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                    MMKV.defaultMMKV().encode("shuiyinbiaoti",bean)
                }
                EventBus.getDefault().post(photoChargeBean())
                // The preview text falls back to the default title when no bean, or no name2, was
                // stored.
                tempV_2?.setShowTitle(isChecked,shuiyinbiaoti?.name2?:"工地巡检")
            }
            R.id.ss_3->{
                // Region, like the custom items below, keeps its flag in a bean alongside its
                // text, while ss_4 to ss_10 use plain boolean keys.
                var shuiyinquyu = MMKV.defaultMMKV().decodeParcelable(
                    GaniConstansKey.shuiyinquyu,
                    ShuiyinSelectBean::class.java
                )
                if(shuiyinquyu!=null){
                    shuiyinquyu.isSelect = isChecked
                    MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinquyu,shuiyinquyu)
                }else{
                    val json = "{\"isSelect\": $isChecked}"
                    val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                    MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinquyu,bean)
                }
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_4->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinren,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_5->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinTime,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_6->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinAddress,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_7->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinProject,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_8->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinCompany,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_9->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinType,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_10->{
                MMKV.defaultMMKV().encode(GaniConstansKey.shuiyinContont,isChecked)
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_11->{
                val zidingyi = MMKV.defaultMMKV().decodeParcelable(
                    GaniConstansKey.zidingyi1,
                    ShuiyinSelectBean::class.java
                )
                if(zidingyi!=null){
                    zidingyi.isSelect = isChecked
                    MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi1,zidingyi)
                }else{
                    val json = "{\"isSelect\": $isChecked}"
                    val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                    MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi1,bean)
                }
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_12->{
                val zidingyi = MMKV.defaultMMKV().decodeParcelable(
                    GaniConstansKey.zidingyi2,
                    ShuiyinSelectBean::class.java
                )
                if(zidingyi!=null){
                    zidingyi.isSelect = isChecked
                    MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi2,zidingyi)
                }else{
                    val json = "{\"isSelect\": $isChecked}"
                    val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                    MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi2,bean)
                }
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_13->{
                val zidingyi = MMKV.defaultMMKV().decodeParcelable(
                    GaniConstansKey.zidingyi3,
                    ShuiyinSelectBean::class.java
                )
                if(zidingyi!=null){
                    zidingyi.isSelect = isChecked
                    MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi3,zidingyi)
                }else{
                    val json = "{\"isSelect\": $isChecked}"
                    val bean = Gson().fromJson(json, ShuiyinSelectBean::class.java)
                    MMKV.defaultMMKV().encode(GaniConstansKey.zidingyi3,bean)
                }
                EventBus.getDefault().post(photoChargeBean())
                setData(false)
            }
            R.id.ss_14->{
                MMKV.defaultMMKV().encode("kuaimenshengyin",isChecked)
                EventBus.getDefault().post(photoChargeBean())
            }
        }
    }

    /**
     * Opens the text edit panel for the tapped row: all previews and the size entry are hidden,
     * et_1 gets focus and the keyboard is asked to show. id records which item tv_3 will save: 0
     * for ss_2, 1 for ss_3, and 2 to 4 for ss_11 to ss_13.
     */
    override fun onClick(buttonView: ShuiyinSelect, name: String, name2: String) {
        tempV_1?.visibility=View.GONE
        tempV_2?.visibility=View.GONE
        tempV_3?.visibility=View.GONE
        ll_100?.visibility=View.GONE
        rl_temp?.visibility=View.GONE
        ll_20?.visibility=View.VISIBLE

        et_1?.requestFocus()
        val inputManager = et_1?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(et_1,0)

        when(buttonView?.id){
            R.id.ss_2->{
                id = 0
                et_0?.visibility = View.GONE
                tv_4?.setText(name)
            }
            R.id.ss_3->{
                id = 1
                et_0?.visibility = View.GONE
                tv_4?.setText(name)
            }
            R.id.ss_11->{
                // Custom items also show et_0 for the label, filled with the current name, so its
                // 6-character watcher applies to this text as well.
                id = 2
                tv_4?.setText("自定义项")
                et_0?.visibility = View.VISIBLE
                et_0?.setText(name)
            }
            R.id.ss_12->{
                id = 3
                tv_4?.setText("自定义项")
                et_0?.visibility = View.VISIBLE
                et_0?.setText(name)
            }
            R.id.ss_13->{
                id = 4
                tv_4?.setText("自定义项")
                et_0?.visibility = View.VISIBLE
                et_0?.setText(name)
            }
        }

        // The text is set after id is updated above, so the length limit checked here is the one
        // for the opened item.
        et_1?.setText(name2)
    }

    override fun onDestroy() {
        // Cancelling the timer stops further minute refreshes after the activity is gone.
        super.onDestroy()
        if (timer != null) {
            timer?.cancel()
            timer= null
        }
    }

    private fun getLocation(f: Int): String {
        return when (f) {
            1 -> "左上"
            2 -> "居中"
            3 -> "右下"
            4 -> "右上"
            else -> "左下"
        }
    }

}
