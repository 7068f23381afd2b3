/*
 * Runs a full-screen camera screen that takes up to nine photos, stamps each one with a watermark
 * overlay built from stored settings and the current location, and saves them as JPEG files whose
 * paths go back to the caller. Launch extras choose the overlay template and supply photos already
 * taken; setShuiyinData fills the overlay text, setType shows one template view, and setL places
 * the overlay in the preview by the stored corner, scale and device rotation. A capture runs from
 * tv_5 through onPictureTaken, which downscales and rotates the frame, into saveWaterMask, which
 * renders rl_temp and merges it, and ends in save, which writes the file and clears isCapturing.
 * Settings are read from the default MMKV store when needed, and onStart rebuilds the overlay
 * after a photoChargeBean event.
 */
package com.dallevan.workbench.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.bean.message.TakePhotoBean
import com.dallevan.workbench.bean.photoChargeBean
import com.dallevan.workbench.bean.shuiyin.ShuiyinSelectBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.GaniConstansKey
import com.dallevan.workbench.dialog.CameraDialog
import com.dallevan.workbench.dialog.OnDialogClickCallBack
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.TimerUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.MyCameraScaleView
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.dallevan.workbench.view.shuiyin.yangshi.Listener
import com.dallevan.workbench.view.shuiyin.yangshi.TempView1
import com.dallevan.workbench.view.shuiyin.yangshi.TempView2
import com.dallevan.workbench.view.shuiyin.yangshi.TempView3
import com.hw.common.utils.toastUtils.ToastUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.permissionx.guolindev.PermissionX
import com.squareup.picasso.Picasso
import com.tencent.mmkv.MMKV

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CameraActivity : FragmentActivity(), View.OnClickListener,MyCameraScaleView.MyCameraScaleListener,Listener{
    private var cv_1: CameraView? = null
    private var rl_temp: RelativeLayout? = null
    private var btn_1: Button? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var tempV_1: TempView1? = null
    private var tempV_2: TempView2? = null
    private var tempV_3: TempView3? = null
    private var tv_5: ImageView? = null
    private var tv_6: TextView? = null
    private var tv_msgTip: TextView? = null
    private var tv_title: TextView? = null
    private var rl_1: RelativeLayout? = null
    private var img_1: RoundedImageView? = null
    private var tv_100: TextView? = null
    private var mcsv: MyCameraScaleView? = null

    private var sourBitmap: Bitmap? = null
    private var waterBitmap: Bitmap? = null
    private var watermarkBitmap: Bitmap? = null
    /**
     * When true, leaving with no photos still returns code 39999 with the list, as the caller
     * opened this screen from an existing list.
     */
    private var isBeforeList:Boolean = false
    /**
     * Set when a picture is requested and cleared only at the end of save; while true, the finish,
     * choose, gallery and edit actions are ignored, so only one capture runs at a time.
     */
    private var isCapturing:Boolean = false
    /**
     * Photos taken so far, seeded from the launch extra and grown by save; its size drives the
     * counter, the thumbnail and which buttons are visible.
     */
    private var mList = ArrayList<UrlBean>()
    private var isFlash:Boolean = false
    private var isFacing:Boolean = false
    /**
     * Template index: 0 shows tempV_2, 1 shows tempV_1, 2 shows tempV_3, and 3 shows none and
     * hides the chooser button.
     */
    private var isType = 0
    /**
     * Maximum number of photos; tv_5 refuses a capture once mList holds this many, and save also
     * checks it before adding.
     */
    private var pai = 9
    /**
     * Set by the photoChargeBean event so that the next onStart reloads the overlay text, shutter
     * sound and position.
     */
    private var isReate:Boolean = false
    private var myId:String = ""
    private var myName:String = ""
    /**
     * True while the preview is treated as upright (0 or 180 degrees) and false while sideways;
     * setOrientation flips it only on a change, so setL runs once per turn.
     */
    private var orientationFlag = true
    /**
     * Overlay scale last applied to rl_temp; setL uses it to offset margins and saveWaterMask uses
     * it to size the stamped overlay.
     */
    private var myScale = 1f;
    private var takePhotoBean: TakePhotoBean? = null
    //水印类型
    private var arrList = arrayListOf(
        R.drawable.shuiyintip2, R.drawable.shuiyintip1, R.drawable.shuiyingtip3)

    //定位
    private var mLocationClient:LocationClient? = null
    private var mMyLocationListener: MyLocationListener? = null

    private var mLocationClientOption: LocationClientOption? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        hideBottomUIMenu()
        // The takePhotoBean extra must be present, because the non-null cast throws if it is
        // missing.
        takePhotoBean = intent.getSerializableExtra("takePhotoBean") as TakePhotoBean
        // Maps the string watermarkType to isType: "1" gives 1, "3" gives 2, "0" gives 3, and any
        // other value, including null, gives 0.
        when(takePhotoBean?.watermarkType){
            "1"->{
                isType = 1
            }
            "3"->{
                isType=2
            }
            "0"->{
                isType=3
            }
            else ->{
                isType = 0
            }
        }
        // The mList extra must also be present; the cast has no fallback.
        mList = intent.getSerializableExtra("mList") as ArrayList<UrlBean>
        myId = intent.getStringExtra("id") ?: ""
        myName = intent.getStringExtra("name") ?: ""
        isBeforeList = intent.getBooleanExtra("isBeforeList",false)
        EventBus.getDefault().register(this)
        initUI()
        // The GET_LOCATION flag is stored after a denied permission request, so later launches
        // skip the prompt and use whatever address is already in App.
        var flag = MMKV.defaultMMKV().decodeBool(GET_LOCATION)
        if (!flag){
            getLoc()
        }

        //循环
        timer?.schedule(object : TimerTask(){
            override fun run() {
                runOnUiThread {
                    tempV_3?.setTime(GaniConstansKey.setData())
                }
            }
        },0,60000)
    }


   /**
    * Shows a waiting dialog while PermissionX asks for fine and coarse location, then either
    * starts the location client or records the denial so that onCreate will not ask again.
    */
   private fun getLoc(){
       DialogUtils.showMyDialog(this, 2)
       PermissionX.init(this)
           .permissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
           .request { allGranted, _, _ ->
               DialogUtils.dismissMyDialong()
               if (allGranted) {
                   initLoctionClient()
               }else{
                   ToastUtil.show(this@CameraActivity,"定位失败！")
                   MMKV.defaultMMKV().encode(GET_LOCATION,true)
               }
           }
   }



    /**
     * 初始化定位客户端
     */
    private fun initLoctionClient() {
        //开启定位请求前，申请隐私政策合规接口，再开始定位请求
        LocationClient.setAgreePrivacy(true)
        //定位客户端的设置：
        mLocationClient = LocationClient(applicationContext)
        //注册监听函数
        mMyLocationListener = MyLocationListener()
        // Registers the listener before start, so the first fix is delivered to
        // MyLocationListener.
        mLocationClient!!.registerLocationListener(mMyLocationListener)
        mLocationClientOption = LocationClientOption()
        mLocationClientOption!!.setOpenGps(true) // 打开gps
        mLocationClientOption!!.setIsNeedLocationPoiList(true)
        mLocationClientOption!!.setIsNeedAddress(true)
        mLocationClientOption!!.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        mLocationClientOption!!.setCoorType("bd09ll") // 设置坐标类型
        // Requests a fix every 3000 ms; the listener stops the client after the first fix that has
        // coordinates and an address string, so the repeats last only until then.
        mLocationClientOption!!.setScanSpan(3000) // 扫描间隔
        mLocationClient!!.setLocOption(mLocationClientOption)
        mLocationClient!!.start()
    }
    /**
     * 实现实位回调监听
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        //定位请求回调函数
        override fun onReceiveLocation(location: BDLocation?) {
            //定位结果
            val latitude = location?.latitude?:0.0
            // A missing location or a zero latitude or longitude is treated as no fix, and the
            // callback does nothing, leaving the client running for the next scan.
            val longitude = location?.longitude?:0.0
            if (latitude!=0.0&&longitude!=0.0){
                val poiList = location!!.poiList
                var myName: String? = null
                var myAddr: String? = null
                // Only the first POI in the list is used, for both its name and its address.
                if (poiList != null && !poiList.isEmpty()) {
                    myName = poiList[0].name
                    myAddr = poiList[0].addr
                }
                MLog.v("定位:",latitude,longitude,location!!.province,
                    location!!.city, location!!.district, location!!.street, location!!.addrStr,location!!.town,myName,myAddr)

            // A fix is accepted only with non-zero coordinates and a non-null addrStr; it is then
            // stored in MMKV and in App so that other screens can read it.
            if (latitude != 0.0 && longitude != 0.0 && location!!.addrStr != null) {
                MMKV.defaultMMKV().encode("KEY_LATITUDE", latitude)
                MMKV.defaultMMKV().encode("KEY_LONGITUDE", longitude)
                App.latitude = latitude
                App.longitude = longitude
                var address = ""
                // Address choice in order: city plus the first POI's name, else the first POI's
                // address, else addrStr. For example city "X" and POI name "Y" give "XY".
                if (!myName.isNullOrEmpty()){
                    address = location.city + myName
                }else{
                    if (myAddr.isNullOrEmpty()){
                        address = location.addrStr?:""
                    }else{
                        address = myAddr
                    }
                }

               App.address = address
                // Rebuilds the overlay so the new App.address appears in the address line at once.
                setShuiyinData()
                //停止定位
                mLocationClient?.stop()
            }
        }
        }
    }

    /**
     * Builds the overlay text lines from MMKV toggles and takePhotoBean fields, hands the same
     * list to all three templates, then sets the title of the current template and reapplies the
     * stored overlay scale.
     */
    fun setShuiyinData(){
        val list:ArrayList<String> = ArrayList()
        // Area and person lines are added only for templates 0 and 1.
        if (isType==0||isType==1){
            //施工区域地址 name2 是 id
            var model:ShuiyinSelectBean? = MMKV.defaultMMKV().decodeParcelable(
                GaniConstansKey.shuiyinquyu,
                ShuiyinSelectBean::class.java
            )
            // The area line is shown when the stored model is missing or its isSelect is not
            // false, as long as name2 is non-empty.
            if (model?.isSelect != false) {
                if (!model?.name2.isNullOrEmpty()) {
                    list.add("施工区域：" + model?.name2)
                }
            }
            var shuiyinren = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinren,true)
            if(shuiyinren&&!takePhotoBean?.dutyName.isNullOrEmpty())
                list.add("负责人："+takePhotoBean?.dutyName)
        }


        //时间
        var shuiyinTime = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinTime,true)
        // Time and address default to shown, while project, company, report type and content
        // default to hidden when their keys have never been stored.
        if(shuiyinTime)
            list.add("拍摄日期："+TimerUtils.getTimer10())

        //地点
        var shuiyinAddress = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinAddress,true)
        if(shuiyinAddress&&!App.address.isNullOrEmpty())
            list.add("地    点："+App.address)

       //楼盘名称
        var shuiyinProject = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinProject,false)
        if(shuiyinProject&&!takePhotoBean?.projectName.isNullOrEmpty())
            list.add("楼盘名称："+takePhotoBean?.projectName)


        //服务商
        var shuiyinCompany = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinCompany,false)
        if(shuiyinCompany){
            val loginBean = MemberManager.getInstane()!!.loginBean
            // Uses companyNickname when it is non-empty and otherwise companyName; getInstane()
            // must not return null, because of the non-null assertion.
            val comName = if(loginBean?.companyNickname.isNullOrEmpty()) loginBean?.companyName else loginBean?.companyNickname
            if(!comName.isNullOrEmpty()){
                list.add("服务商："+comName)
            }
        }



        //汇报类型
        var shuiyinType = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinType,false)
        if(shuiyinType&&!takePhotoBean?.reportType.isNullOrEmpty())
            list.add("汇报类型："+takePhotoBean?.reportType)

        //施工内容
        var shuiyinContont = MMKV.defaultMMKV().decodeBool(GaniConstansKey.shuiyinContont,false)
        if(shuiyinContont){
            var content = ""
            content = if (takePhotoBean?.content.isNullOrEmpty()){
                ""
            }else{
                // Content is cut to its first 40 characters; for example a 55-character text keeps
                // characters 0 to 39.
                if (takePhotoBean?.content!!.length>40){
                    takePhotoBean?.content!!.subSequence(0,40).toString()
                }else{
                    takePhotoBean?.content!!
                }
            }
            if(content.isNotEmpty()){
                list.add("施工内容："+content)
            }
        }

        //自定义
        var zidingyi1 = MMKV.defaultMMKV().decodeParcelable(
            GaniConstansKey.zidingyi1,
            ShuiyinSelectBean::class.java
        )
        // Custom lines need isSelect to be exactly true and a non-empty name2; a null name falls
        // back to the default label for that slot.
        if(zidingyi1?.isSelect==true&&!zidingyi1.name2.isNullOrEmpty())
            list.add((zidingyi1.name ?: "自定义1") + "："+ zidingyi1.name2)

        var zidingyi2 = MMKV.defaultMMKV().decodeParcelable(
            GaniConstansKey.zidingyi2,
            ShuiyinSelectBean::class.java
        )
        if(zidingyi2?.isSelect==true&&!zidingyi2.name2.isNullOrEmpty())
            list.add((zidingyi2.name ?: "自定义2") + "："+ zidingyi2.name2)

        var zidingyi3 = MMKV.defaultMMKV().decodeParcelable(
            GaniConstansKey.zidingyi3,
            ShuiyinSelectBean::class.java
        )
        if(zidingyi3?.isSelect==true&&!zidingyi3.name2.isNullOrEmpty())
            list.add((zidingyi3.name ?: "自定义3") + "："+ zidingyi3.name2)

        // All three templates get the same lines, so switching templates later shows the same text
        // without rebuilding it.
        tempV_1?.setData(list)
        tempV_2?.setData(list)
        tempV_3?.setData(list)

        // Only the visible template gets its title setting; type 3 gets none.
        when(isType){
            0->{
                //标题
                var model:ShuiyinSelectBean? = MMKV.defaultMMKV().decodeParcelable(
                    "shuiyinbiaoti",
                    ShuiyinSelectBean::class.java
                )
              // Defaults to a shown title with the "工地巡检" text when no title model is stored.
              tempV_2?.setShowTitle(model?.isSelect?:true,model?.name2?:"工地巡检")
            }
            1->{
                //logo
                var shuiyinlogo = MMKV.defaultMMKV().decodeBool("shuiyinlogo",true)
               tempV_1?.setShowTitle(shuiyinlogo,"")
            }
            2->{
                //日期显示
                var shuiyindata = MMKV.defaultMMKV().decodeBool("shuiyindata",true)
                tempV_3?.setShowTitle(shuiyindata,"")
            }
        }

        //水印大小
        var shuiyinchicun = MMKV.defaultMMKV().decodeInt("shuiyinchicun",5)
        // Stored size 5 is the default; GaniConstansKey.setScale turns the stored size into the
        // float passed to setMyScale.
        setMyScale(GaniConstansKey.setScale(shuiyinchicun))

    }

    /**
     * Scales rl_temp about its pivot, which by default is its centre, so its laid-out bounds stay
     * the same; setL adds the size change to its margins.
     */
    private fun setMyScale(scale:Float){
        myScale = scale
        rl_temp?.scaleX = scale
        rl_temp?.scaleY = scale
    }

    /**
     * Looks up the views, wires listeners, sets the initial camera zoom and shows the current
     * template; the overlay is placed after a short delay.
     */
    private fun initUI(){
        cv_1 = findViewById(R.id.cv_1)
        btn_1 = findViewById(R.id.btn_1)
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        iv_3 = findViewById(R.id.iv_3)
        tv_5 = findViewById(R.id.tv_5)
        tv_6 = findViewById(R.id.tv_6)
        tv_msgTip = findViewById(R.id.tv_msgTip)
        tv_title = findViewById(R.id.tv_title)
        rl_1 = findViewById(R.id.rl_1)
        img_1 = findViewById(R.id.img_1)
        tv_100 = findViewById(R.id.tv_100)
        tempV_1 = findViewById(R.id.tempV_1)
        tempV_2 = findViewById(R.id.tempV_2)
        tempV_3 = findViewById(R.id.tempV_3)
        rl_temp = findViewById(R.id.rl_temp)


        tempV_1?.setListenter(this@CameraActivity)
        tempV_2?.setListenter(this@CameraActivity)
        tempV_3?.setListenter(this@CameraActivity)

        mcsv = findViewById(R.id.mcsv)
        mcsv?.setListenter(this)

        // Type 3 has no template, so the chooser button is hidden.
        if (isType==3){
            tv_6?.visibility = View.GONE
        }

        if (!takePhotoBean?.tipMsg.isNullOrEmpty()){
            tv_msgTip?.text =takePhotoBean?.tipMsg
            tv_msgTip?.visibility = View.VISIBLE
        }





        // The finish button and the gallery strip appear only when at least one photo exists.
        if (mList.size > 0) {
            btn_1?.visibility = View.VISIBLE
            rl_1?.visibility = View.VISIBLE
        } else {
            btn_1?.visibility = View.GONE
            rl_1?.visibility = View.GONE
        }

        tv_100?.text = mList.size.toString()

        if (mList.size > 0) {
            // The thumbnail always shows the first photo in the list, not the latest one.
            val file = File(mList[0].url)
            Picasso.get().load(file).into(img_1)
        }
        if (myName.isNotEmpty()){
            tv_title?.text = myName
        }

        cv_1?.addCameraListener(object :CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // Decodes the full JPEG into memory; every step after this replaces sourBitmap
                // with a derived bitmap.
                sourBitmap = BitmapFactory.decodeByteArray(result.data, 0, result.data.size)
                val mw = sourBitmap?.width ?: 0
                val mh = sourBitmap?.height ?: 0
                // Picks the shorter side of the frame, whatever the orientation, to choose a
                // downscale factor.
                val flag = if(mw<=mh){
                sourBitmap?.width?:0
                } else{
                    sourBitmap?.height?:0
                }
                // Factor by shorter side: over 4320 gives 3, over 3600 gives 2.5, over 2880 gives
                // 2, over 2160 gives 1.5, otherwise 1. For example 3000x4000 has a shorter side of
                // 3000, so it becomes 1500x2000.
                val rote = if(flag>4320){//4k   3
                    3.0
                }else if(flag>3600){//3k 2.5
                    2.5
                }else if(flag>2880){//2k 2.0
                    2.0
                }else if(flag>2160){//1.5
                    1.5
                }else{
                    1.0
                }

               if(rote!=1.0){
                   sourBitmap = WaterMaskUtil.zoomBitmap(sourBitmap!!, sourBitmap?.width!! / rote,sourBitmap?.height!! / rote)
               }

                // Rotation is applied after scaling, so the rotation works on the smaller bitmap.
                if(result.rotation!=0){
                    sourBitmap = WaterMaskUtil.adjustPhotoRotation(sourBitmap!!,result.rotation)
                }

                // Reads the corner index again at capture time, so the saved stamp matches the
                // current setting even if setL last ran with an older value.
                val location = MMKV.defaultMMKV().decodeInt("shuiyinLocation", 0)
                saveWaterMask(location)
            }

            // Keeps the scale view in step with pinch zoom; setScale, below, sends scale view
            // changes back to the camera, so the two stay in sync both ways.
            override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF>?) {
                super.onZoomChanged(newValue, bounds, fingers)
                mcsv?.setScale(newValue,true,true)
            }
            override fun onOrientationChanged(orientation: Int) {
                super.onOrientationChanged(orientation)
                setOrientation(orientation)
                //orientation angle of the output.
                mcsv?.setOrientation2(orientation)
            }
        })
        // The shutter sound is off unless the stored setting turns it on.
        cv_1?.setPlaySounds(MMKV.defaultMMKV().decodeBool("kuaimenshengyin", false))
        cv_1?.setZoom(0.05f)
        // Starts the camera and the scale view at the same zoom, so the scale view's indicator
        // matches from the first frame.
        mcsv?.setScale(0.05f,true,true)
        btn_1?.setOnClickListener(this)
        iv_1?.setOnClickListener(this)
        iv_2?.setOnClickListener(this)
        iv_3?.setOnClickListener(this)
        tv_5?.setOnClickListener(this)
        tv_6?.setOnClickListener(this)
        rl_1?.setOnClickListener(this)
        rl_temp?.setOnClickListener(this)

        setType()
        // Delayed because setL reads rl_temp's width and height, which are still 0 until the first
        // layout pass; with 0 the scale offsets would all be 0.
        Handler(mainLooper).postDelayed(Runnable {
            val location = MMKV.defaultMMKV().decodeInt("shuiyinLocation", 0)
            setL(location)
        },100)
        cv_1?.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // Pinch to zoom!
    }
///MyCameraScaleView。scalelisenter 监听
    override fun setScale(zoom: Float) {
    cv_1?.setZoom(zoom)

    }

    /**
     * Declared here but created with the instance, so it already exists when onCreate schedules
     * the clock task.
     */
    private var timer:Timer? = Timer()
    private fun setOrientation(orientation:Int){
        // 90 and 270 both rotate the overlay by 90 degrees, and 0 and 180 both reset it; repeated
        // callbacks at the same orientation do nothing because of orientationFlag.
        if((orientation==270||orientation==90)&&orientationFlag){
            orientationFlag = false
            rl_temp?.rotation = 90f
            val location = MMKV.defaultMMKV().decodeInt("shuiyinLocation", 0)
            setL(location)
        }else if ((orientation==0||orientation==180)&&!orientationFlag){
            orientationFlag = true
            rl_temp?.rotation = 0f
            val location = MMKV.defaultMMKV().decodeInt("shuiyinLocation", 0)
            setL(location)
        }
    }

    /**
     * Positions rl_temp inside its RelativeLayout parent by corner index l, adding margin offsets
     * that cancel the shift caused by scaling, and, when sideways, the shift caused by rotating a
     * non-square view.
     */
    private fun setL(l:Int){
        var params = rl_temp!!.layoutParams as RelativeLayout.LayoutParams
        // The same LayoutParams object is reused, so earlier alignment rules are cleared first;
        // otherwise the old and new rules would both apply.
        removeRule(params)
        val mw = rl_temp?.width ?: 0
        val mh = rl_temp?.height ?: 0
        var enlarged = false
        if (orientationFlag){
            var fd = 0
            var fd2 = 0
            if (myScale>1){
                // Scaling about the centre moves each edge by half the size change. For example
                // width 400 at scale 1.2 gives fd = (480 - 400) / 2 = 40, so the start margin
                // becomes 56 to keep the scaled edge 16 px from the side.
                fd = ((mw.toFloat()*myScale-mw.toFloat())/2).toInt()
                fd2 = ((mh.toFloat()*myScale-mh.toFloat())/2).toInt()
                enlarged = true
            }else if (myScale<1){
                fd = ((mw.toFloat()-mw.toFloat()*myScale)/2).toInt()
                fd2 = ((mh.toFloat()-mh.toFloat()*myScale)/2).toInt()
            }
            // Upright mapping: 1 top-start, 2 centre, 3 bottom-end, 4 top-end, and any other
            // value, including the default 0, bottom-start. Only the default corner gets scale
            // offsets.
            when (l) {
                1 -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE)
                    params.setMargins(16, 16, 0, 0)
                }
                2->{
                    params.addRule(RelativeLayout.CENTER_IN_PARENT)
                    params.setMargins(0, 0, 0, 0)
                }
                3 -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE)
                    params.setMargins(0, 0, 16, 16)
                }
                4 -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE)
                    params.setMargins(0, 16, 16, 0)
                }
                else -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    if (myScale!=1f){
                        if (enlarged){
                            params.setMargins(16+fd, 0, 0, 16+fd2)
                        }else{
                            params.setMargins(16-fd, 0, 0, 16-fd2)
                        }
                    }else{
                        params.setMargins(16, 0, 0, 16)
                    }
                }
            }
        }else{
           var fd = 0
           var fd2 = 0
           var fd3 = 0
           var wider = false
        // Rotating a view 90 degrees about its centre shifts its visible edges by half the
        // difference between width and height. For example 600x200 gives fd = 200 with wider true.
        if (mw>mh){
            fd = (mw-mh)/2
            wider  = true
        }else if (mh>mw){
            fd = (mh-mw)/2
            wider = false
        }
            if (myScale>1){
                fd2 = ((mw.toFloat()*myScale-mw.toFloat())/2).toInt()
                fd3 = ((mh.toFloat()*myScale-mh.toFloat())/2).toInt()
                enlarged = true
            }else if (myScale<1){
                fd2 = ((mw.toFloat()-mw.toFloat()*myScale)/2).toInt()
                fd3 = ((mh.toFloat()-mh.toFloat()*myScale)/2).toInt()
            }
            // Sideways mapping: 1 top-end, 2 centre, 3 bottom-start, 4 bottom-end, and any other
            // value top-start, so each stored corner lands on the corner that matches the rotated
            // preview.
            when (l) {
                1 -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE)
                    if(fd!=0){
                        if(wider){
                            //上下留白
                            params.setMargins(0, 16+fd, 16-fd, 0)
                        }else{
                            //左右留白
                            params.setMargins(0, 16-fd, 16+fd, 0)
                        }
                    }else{
                        params.setMargins(0, 16, 16, 0)
                    }
                }
                2->{
                    params.addRule(RelativeLayout.CENTER_IN_PARENT)
                    params.setMargins(0, 0, 0, 0)
                }
                3 -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE)
                    if(fd!=0){
                        if(wider){
                            //上下留白
                            params.setMargins(16-fd, 0, 0, 16+fd)
                        }else{
                            //左右留白
                            params.setMargins(16+fd, 0, 0, 16-fd)
                        }
                    }else{
                        params.setMargins(16, 0, 0, 16)
                    }
                }
                4 -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE)
                    if(fd!=0){
                        if(wider){
                            //上下留白
                            params.setMargins(0, 0, 16-fd, 16+fd)
                        }else{
                            //左右留白
                            params.setMargins(0, 0, 16+fd, 16-fd)
                        }
                    }else{
                        params.setMargins(0, 0, 16, 16)
                    }
                }
                else -> {
                    params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE)
                    // Only this default corner combines the rotation offset fd with the scale
                    // offsets fd2 and fd3; the other corners use fd alone.
                    if(fd!=0){
                        if(wider){
                            //上下留白
                            if (myScale!=1f){
                                if (enlarged){
                                    params.setMargins(fd3+16-fd, fd2+16+fd, 0, 0)
                                }else{
                                    params.setMargins(16-fd3-fd, 16-fd2+fd, 0, 0)
                                }
                            }else{
                                params.setMargins(16-fd, 16+fd, 0, 0)
                            }
                        }else{
                            //左右留白
                            if (myScale!=1f){
                                if (enlarged){
                                    params.setMargins(fd3+16+fd, fd2+16-fd, 0, 0)
                                }else{
                                    params.setMargins(16-fd3+fd, 16-fd2-fd, 0, 0)
                                }
                            }else{
                                params.setMargins(16+fd, 16-fd, 0, 0)
                            }
                        }
                    }else{
                        if (myScale!=1f){
                            if (enlarged) {
                                params.setMargins(16 + fd3, 16 + fd2, 0, 0)
                            }else{
                                params.setMargins(16-fd3, 16-fd2, 0, 0)
                            }
                        }else{
                            params.setMargins(16, 16, 0, 0)
                        }
                    }
                }
            }
        }
        // Reassigning the params makes the layout apply the new rules and margins.
        rl_temp?.layoutParams = params
    }

    /**
     * Removes every rule that setL can add, so whatever position was set before, the next call
     * starts with no alignment rules.
     */
    private fun removeRule(params:RelativeLayout.LayoutParams){
        params.removeRule(RelativeLayout.ALIGN_PARENT_START)
        params.removeRule(RelativeLayout.ALIGN_PARENT_END)
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.removeRule(RelativeLayout.CENTER_IN_PARENT)
    }

    override fun onResume() {
        super.onResume()
        cv_1?.open()
    }

    override fun onPause() {
        // The camera is closed before super.onPause and opened again in onResume, so it is held
        // only while the screen is in the foreground.
        cv_1?.close()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cv_1?.destroy()
        EventBus.getDefault().unregister(this)
        // Bitmaps are recycled after the camera is destroyed, so no pending capture callback can
        // still hold them.
        sourBitmap?.recycle()
        sourBitmap = null
        waterBitmap?.recycle()
        waterBitmap = null
        watermarkBitmap?.recycle()
        watermarkBitmap = null
        // Cancelling the timer stops the minute updates to tempV_3; the field is then nulled.
        timer?.cancel()
        timer = null
        // The listener is removed before stopping, so no location callback reaches this destroyed
        // activity.
        mLocationClient?.unRegisterLocationListener(mMyLocationListener)
        mLocationClient?.stop()

    }

    override fun onStart() {
        super.onStart()
        if(isReate){
            isReate = false
            setShuiyinData()
            cv_1?.setPlaySounds(MMKV.defaultMMKV().decodeBool("kuaimenshengyin", false))
            val location = MMKV.defaultMMKV().decodeInt("shuiyinLocation", 0)
            setL(location)
        }
        // Re-applies full-screen mode after a 1000 ms delay each time the screen starts.
        Handler(mainLooper).postDelayed(Runnable {
            hideBottomUIMenu()
        },1000)

    }

    /**
     * Only marks the overlay as stale; onStart does the reload, so a change made on another screen
     * is shown when this one is visible again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toNo(msg: photoChargeBean) {
        isReate = true
    }

    /**
     * While isCapturing is true, finishing, choosing, the gallery and editing do nothing; camera
     * switch, back and flash still work.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_1->{
                    if(!isCapturing){
                    if(mList.size>0){
                        val intent = Intent()
                        intent.putExtra("list",mList as Serializable)
                        intent.putExtra("id",myId)
                        // Result codes seen by the caller: 29999 finish with photos, 9999 gallery
                        // strip, 39999 back with a list, 19999 back with nothing.
                        setResult(29999,intent)
                        finish()
                    }else{
                        ToastUtil.show(this,"还未拍照！")
                    }
                }
            }
            R.id.iv_1->{
                isFacing = !isFacing
                // Each tap toggles between the back and front camera, starting from the back
                // camera.
                cv_1?.facing = if(isFacing) Facing.FRONT else Facing.BACK
            }
            R.id.iv_2->{//返回
                onBackPressed()
            }
            R.id.iv_3->{ //闪光灯
                isFlash = !isFlash
                cv_1?.flash = if(isFlash) Flash.ON else Flash.OFF
                iv_3?.setImageResource(if(isFlash) R.drawable.camera_lightning_on else R.drawable.camera_lightning_off)
            }
            R.id.tv_5->{//拍照
               if(!isCapturing){
                   if (mList.size>=pai){
                       ToastUtil.show(this,"已拍照 $pai 张")
                       return
                   }
                   // The flag is set before takePicture, so a second tap before the result arrives
                   // is ignored.
                   isCapturing = true
                   cv_1?.takePicture()
               }

            }
            R.id.tv_6->{//选择
                if(!isCapturing)
                show()
            }
            R.id.rl_1->{
                if(!isCapturing){
                    val intent = Intent()
                    intent.putExtra("list",mList as Serializable)
                    intent.putExtra("id",myId)
                    setResult(9999,intent)
                    finish()
                }
            }
            R.id.rl_temp->{//跳转编辑
                if(!isCapturing)
                // takePhotoBean and isType go to WatermarkActivity; the same call appears in
                // onClick() and in the dialog's child click.
                startActivity(Intent(this, WatermarkActivity::class.java).putExtra("isType",isType)
                .putExtra("takePhotoBean",takePhotoBean as Serializable?))
            }
            else -> {}
        }
    }
    /**
     * Ends a capture: writes the bitmap under a millisecond-timestamp name, adds the path while
     * under the limit, refreshes the thumbnail, the buttons and the counter, then allows the next
     * capture.
     */
    private fun save(bitmap:Bitmap?) {
        var name = "IMG_" + Date().time + ".jpg"
        var path = saveBitmap(this, bitmap, name)
        if(mList.size<pai)
        // The limit check here runs after the file has been written, so at the limit the file is
        // saved but its path is not added.
        mList?.add(UrlBean(path,myId))
        if (mList.size > 0) {
            val file = File(mList[0].url)
            Picasso.get().load(file).into(img_1)
        }
        if (mList.size > 0) {
            btn_1?.visibility = View.VISIBLE
            rl_1?.visibility = View.VISIBLE
        } else {
            btn_1?.visibility = View.GONE
            rl_1?.visibility = View.GONE
        }
        tv_100?.text = mList.size.toString()
        isCapturing = false
    }

    /**
     * 保存bitmap到本地
     *
     * @param context Context
     * @param mBitmap Bitmap
     * @return 保存路径
     */
    private fun saveBitmap(context: Context, mBitmap: Bitmap?,name:String):String {
        // Saves to the app's external Pictures directory, creating it when needed; the returned
        // path is the one stored in mList.
        val sdCardDir =  getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
        val sdCardFile = File(sdCardDir)
        if (!sdCardFile.exists()) {
            sdCardFile.mkdirs()
        }
        val filePath =sdCardDir + File.separator +name

        val saveFile = File(filePath)
        try {
            saveFile.createNewFile()
        } catch (e: IOException) {
            MLog.v("xxxxxf","在保存图片时出错：" + e)
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(saveFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // JPEG quality 50; nothing is written when the stream could not be opened.
        if(fos != null) mBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, fos)
        try {
            fos?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            // Also inserts the image into the shared MediaStore images collection, so it is added
            // there as well as kept in the app directory.
            MediaStore.Images.Media.insertImage(
                context.contentResolver, saveFile.absolutePath,name, null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        //最后通知图库更新
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(saveFile.path))))
        return filePath
    }

    //保存水印到相框
    private fun saveWaterMask(position: Int) {
        // Renders the overlay as it is on screen, then resizes it to the photo: portrait photos
        // get an overlay half the photo's width, landscape ones 1/3.5 of it, each times myScale.
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(rl_temp!!)
        if(waterBitmap!=null){
            val scaleBit = if( (sourBitmap?.width?:0)<=(sourBitmap?.height?:0)){
                ((sourBitmap?.width?:0)/2).toDouble() * myScale
            }else{
                (sourBitmap?.width?:0)/3.5 * myScale
            }
            // Height keeps the overlay's aspect ratio. For example a 1500-wide portrait photo at
            // scale 1 gives 750, and a 600x300 overlay becomes 750x375.
            waterBitmap = WaterMaskUtil.zoomBitmap(waterBitmap!!,scaleBit,waterBitmap!!.height * scaleBit/ waterBitmap!!.width)
            // Corner index as stored: 0 bottom-left, 1 top-left, 2 centre, 3 bottom-right, 4
            // top-right, each with a 16 px inset except the centre.
            when (position) {
                0 -> {
                    watermarkBitmap =  WaterMaskUtil.createWaterMaskLeftBottom(this, sourBitmap!!, waterBitmap!!, 16, 16);
                }
                1 -> {
                    watermarkBitmap = WaterMaskUtil.createWaterMaskLeftTop(this, sourBitmap, waterBitmap!!, 16, 16);
                }
                2 -> {
                    watermarkBitmap = WaterMaskUtil.createWaterMaskCenter(sourBitmap!!, waterBitmap!!);
                }
                3->{
                    watermarkBitmap = WaterMaskUtil.createWaterMaskRightBottom(this, sourBitmap!!, waterBitmap!!, 16, 16);
                }
                4 -> {
                    watermarkBitmap = WaterMaskUtil.createWaterMaskRightTop(this, sourBitmap!!, waterBitmap!!, 16, 16);
                }

            }
            save(watermarkBitmap)
        }else{
            // When the overlay cannot be rendered, the photo is saved without a watermark.
            save(sourBitmap)
        }
    }


    /**
     * With photos taken, asks for confirmation before leaving with code 39999; with none, returns
     * the list only if launched from one, and otherwise returns 19999 with an empty intent.
     */
    override fun onBackPressed() {
        if (mList.size>0){
     CameraDialog(this,object :OnDialogClickCallBack{
             override fun onDialogClickCancel() {
                 val decorView = window.decorView
                 // Cancelling re-applies full-screen flags, because showing the dialog can bring
                 // the system bars back.
                 decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
             }

             override fun onDialogClickSure() {
                 val intent = Intent()
                 intent.putExtra("list",mList as Serializable)
                 intent.putExtra("id",myId)
                 setResult(39999,intent)
                 finish()
             }
         }).show()
        }else{
            if (isBeforeList){
                val intent = Intent()
                intent.putExtra("list",mList as Serializable)
                intent.putExtra("id",myId)
                setResult(39999,intent)
                finish()
            }else{
            setResult(19999,Intent())
                finish()
            }
        }

    }


    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them only
     * for a moment.
     */
    private fun hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        val decorView = window.decorView
        decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
    }



    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-hides the bars only when entering landscape.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBottomUIMenu()
        }
    }



    private var mAdapter: PhotoAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var dialog: Dialog? = null
    /**
     * Opens a bottom sheet listing the three templates in a two-column grid, with the current one
     * highlighted; picking one applies it and repositions the overlay, and the child button opens
     * the editor.
     */
    private fun show() {
        val view =  showMyDialog(R.layout.dialog_layout_shuiyintype,true,2)
      if (view!=null) {
          view.findViewById<ImageView>(R.id.iv_1).setOnClickListener {
              dismissMyDialong()
              hideBottomUIMenu()
          }
              recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
              var layoutManager: GridLayoutManager? = null
              layoutManager = GridLayoutManager(this, 2)
              recyclerView?.layoutManager = layoutManager
              mAdapter = PhotoAdapter(R.layout.item_shuiyin, arrList);
              recyclerView?.adapter = mAdapter
              mAdapter?.setOnItemClickListener{_, _,position  ->
                  isType = position
                  mAdapter?.setP(position)
                  mAdapter?.notifyDataSetChanged()
                  dismissMyDialong()
                  hideBottomUIMenu()
                  setType()
                  // Delayed so that the newly shown template has been laid out before setL reads
                  // its size.
                  Handler(mainLooper).postDelayed(Runnable {
                      val location = MMKV.defaultMMKV().decodeInt("shuiyinLocation", 0)
                      setL(location)
                  },100)
              }
          //编辑
          mAdapter?.setOnItemChildClickListener { adapter, view, position ->
              if(!isCapturing){
                  dismissMyDialong()
                  startActivity(Intent(this, WatermarkActivity::class.java).putExtra("isType",isType)
                      .putExtra("takePhotoBean",takePhotoBean as Serializable?))
              }
          }
              mAdapter?.setP(isType)
              mAdapter?.notifyDataSetChanged()


      }
    }


    /**
     * Records the type through GaniConstansKey, rebuilds the text, then hides all three templates
     * and shows only the one matching isType; type 3 leaves all hidden.
     */
    private fun setType(){
        GaniConstansKey.setType(isType)
        setShuiyinData()
        tempV_1?.visibility = View.GONE
        tempV_2?.visibility = View.GONE
        tempV_3?.visibility = View.GONE
        when(isType){
            0->{
                tempV_2?.visibility = View.VISIBLE
            }
            1->{
                tempV_1?.visibility = View.VISIBLE
            }
            2->{
                tempV_3?.visibility = View.VISIBLE
            }
        }
    }





    /**
     * Builds a full-width dialog from a layout; place[0] chooses top (1) or bottom (2), and any
     * other value keeps the default gravity. Returns null if the dialog has no window.
     */
    @SuppressLint("InflateParams")
    private fun showMyDialog(
        resource: Int,
        flag: Boolean,
        vararg place: Int
    ): View? {
        //自定义布局弹出框
        dialog = Dialog(this, R.style.ActionSheetDialogStyle3)
        //填充对话框的布局
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(resource, null)
        //传入自定义布局
        dialog!!.setContentView(view)
        val dialogWindow = dialog!!.window ?: return null
        //设置Dialog从窗体顶部或底部弹出
        if (place[0] == 1) {
            dialogWindow.setGravity(Gravity.TOP)
        } else if (place[0] == 2) {
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
        //获得窗体的属性
        val lp = dialogWindow.attributes
        //设置窗口宽度为充满全屏
        lp.width = this.resources.displayMetrics.widthPixels
        //将属性设置给窗体
        dialogWindow.attributes = lp
        dialog!!.show()
        // The dialog is stored in the shared dialog field, so dismissMyDialong closes only the
        // most recently shown one.
        dialog!!.setCanceledOnTouchOutside(flag)
        return view
    }

    private fun dismissMyDialong() {
        // Safe to call when no dialog was made or it is already closed.
        if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
    }

    //水印界面更改
    override fun onClick() {
        // Tapping a template opens the editor, unless a capture is running.
        if(!isCapturing)
        startActivity(Intent(this, WatermarkActivity::class.java).putExtra("isType",isType)
            .putExtra("takePhotoBean",takePhotoBean as Serializable?))
    }


    /**
     * Grid adapter for the template chooser; p holds the highlighted position and must be set
     * before notifyDataSetChanged to take effect.
     */
    private inner class PhotoAdapter(layoutResId: Int, data: ArrayList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, data) {
        private var p:Int = 0
        fun setP(p:Int){
            this.p = p
        }
        override fun convert(helper: BaseViewHolder, item: Int) {
            val img_1 = helper.getView<ImageView>(R.id.img_1)
            Picasso.get().load(item).into(img_1)
            // The selected item gets the filled background and rl_2 shown through setGone with
            // true; the others get the empty background.
            if(helper.layoutPosition==p){
                helper.setBackgroundRes(R.id.ll_1,R.drawable.photo_item_bgs)
                helper.setGone(R.id.rl_2,true)
            }else{
                helper.setBackgroundRes(R.id.ll_1,R.drawable.photo_item_bg_kong)
                helper.setGone(R.id.rl_2,false)
            }
            // Labels follow position: 1 "工作汇报", 2 "签到打卡", and 0 or any other value "工地巡检".
            when(helper.layoutPosition){
                1->{
                    helper.setText(R.id.tv_1,"工作汇报")
                }
                2->{
                    helper.setText(R.id.tv_1,"签到打卡")
                }
                else ->{
                    helper.setText(R.id.tv_1,"工地巡检")
                }
            }
            // Registers ll_2 as a child view, so its taps go to the chooser's child-click listener
            // rather than the item click.
            helper.addOnClickListener(R.id.ll_2)
        }
    }

    companion object{
        /**
         * MMKV key for the flag that records a denied location request.
         */
        private val  GET_LOCATION = "GET_LOCATION"
    }

}
