/*
 * Lets a user sign in at a project site: the device is located with the Baidu location SDK, the
 * fix is compared with the project's coordinates, and a sign-in request is posted together with an
 * optionally uploaded photo. The project comes from the launch extras, from a detail request when
 * only an id was passed, or from a CHOOSE_PROJECT EventBus message. getLa loads today's sign-in
 * count and the project's checkDistance setting. juli then recomputes isJulili, and it runs again
 * whenever the project, the device fix or that setting changes. Pressing tv_sure submits only
 * after isContentRight accepts the shared state. foward refuses to relaunch within 2 seconds of
 * the last exit, using the timestamp written on back, left-click and destroy.
 */
package com.dallevan.workbench.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.base.LanguageType
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.DistanceUtil
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.ConfigBean
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.ProjectBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.dialog.SignDialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.hw.common.bean.BaseArrayBean
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.hw.common.utils.DateFormatUtil
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.permissionx.guolindev.PermissionX
import com.tencent.mmkv.MMKV

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * reason :签到页面
 */
class SignInActivity : BaseTitleActivity(), BaiduMap.OnMapStatusChangeListener,
    OnGetGeoCoderResultListener, View.OnClickListener {
    /**
     * 中心点坐标
     */
    private var mCenter: LatLng? = null
    /**
     * Map controller taken from mMapView; every use is null-safe, so marker and camera updates are
     * skipped while it is null.
     */
    private var mBaiduMap: BaiduMap? = null
    private var mMapView: MapView? = null

    /**
     * 轮询更新当前位置
     */
    private var mLocationClientOption: LocationClientOption? = null
    /**
     * Replaced on each setLo call; the previous client is unregistered and stopped first so only
     * one listener delivers fixes.
     */
    private var mLocationClient: LocationClient? = null
    private var mMyLocationListener: MyLocationListener? = null

    private var im: ImageView? = null
    private var im_refresh: TextView? = null
    private var tv_address: TextView? = null
    private var tv_project: TextView? = null
    private var tv_date: TextView? = null
    private var tv_time: TextView? = null
    private var rl_photo: RelativeLayout? = null
    private var tv_sure: RelativeLayout? = null
    private var tv_choose: TextView? = null
    private var ll_1: LinearLayout? = null
    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var tv_3: TextView? = null
    private var tv_qiandao: TextView? = null
    private var tv_copy: TextView? = null
    private var tv_jiaozheng: TextView? = null
    private var rotateAnimation: Animation? = null

    /**
     * 是否距离内
     */
    private var isJulili: Boolean = false

    /**
     * 更新界面
     */
    private var mHandler: Handler? = null
    /**
     * Created lazily by reverseRequest and reused for later lookups; destroyed in onDestroy.
     */
    private var mGeoCoder: GeoCoder? = null

    /**
     * 计时
     */
    private var mDisposable: Disposable? = null

    /**
     * Project being signed into. A null or empty projectId makes juli report "not chosen" and
     * makes isContentRight refuse to submit.
     */
    private var projectId: String? = ""
    private var projectName: String? = ""
    private var projectAddress: String? = ""
    private var buildingName: String? = ""
    /**
     * Project position compared with myLatitude/myLongitude in juli; stays 0.0 when the intent or
     * the server supplies none.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0

    /**
     * Result of the last successful photo upload; sent as a one-item evidencePicPaths list, or as
     * an empty list while still null.
     */
    private var evidencePicPaths: FileUpdataBean? = null

    override fun getLayoutId(): Int {
        return R.layout.act_sginin
    }

    override fun getTitleStr(): String {
        return "签到"
    }

    /**
     * Reads the launch extras, then starts getLa, which needs only projectId. When the name is
     * missing, it also fetches the project details so the panel and the range check can be filled
     * in afterwards.
     */
    override fun initData() {
        super.initData()
        projectId = intent.getStringExtra("projectId")
        projectName = intent.getStringExtra("projectName")
        projectAddress = intent.getStringExtra("projectAddress")
        buildingName = intent.getStringExtra("buildingName")
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        getLa()
        // TextUtils.isEmpty covers both null and "", and foward passes "" when no project is
        // given, so the chooser stays visible in that case.
        if (!TextUtils.isEmpty(projectId)) {
            tv_choose?.visibility = View.GONE
            ll_1?.visibility = View.VISIBLE
            tv_project?.text = projectName
            tv_1?.text = projectAddress
        }
        LLUtils.setHimtKZ8(LongArray(2))

        // Covers launches that carry only an id, e.g. projectId "12" with the default empty name;
        // the other fields are then filled from the server.
        if (projectName.isNullOrEmpty()) {
            val param= HashMap<String,Any?>()
            // The role type of the selected rule and the login user id identify the caller;
            // loginUserType is always sent as 1.
            param["functionType"]=MemberManager.instane!!.selectRule?.roleType
            param["id"]=projectId
            param["loginUserId"]=MemberManager.instane!!.loginBean?.id
            param["loginUserType"]=1
            RetrofitClient.instance!!.sysApi!!.getProjectDetailInfo(RequestBodyUtil.getRequestBody2(param)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ProjectBean>() {
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        MLog.v("getProjectDetailInfo",e?.message)
                    }

                    override fun onFailure(t: BaseObjectBean<ProjectBean>) {
                        MLog.v("getProjectDetailInfo",t)
                    }

                    override fun onSuccees(msg: String) {
                    }

                    override fun onSuccees(t: BaseObjectBean<ProjectBean>) {
                        // A response without data leaves every field and view unchanged; failures
                        // are only logged.
                        t.data?.let {bean->
                            this@SignInActivity.projectName=bean.projectName
                            this@SignInActivity.projectAddress=bean.projectAddress
                            this@SignInActivity.buildingName=bean.buildingName
                            this@SignInActivity.latitude=bean.latitude
                            this@SignInActivity.longitude=bean.longitude
                            tv_project?.text = this@SignInActivity.projectName
                            tv_1?.text = this@SignInActivity.projectAddress
                            // The range is checked again against the project's own position.
                            juli()
                        }
                    }

                })
        }


    }

    /**
     * True when either the GPS or the network provider is on, so a device with only network
     * location still counts as enabled.
     */
    private val isLocationEnabled: Boolean
        private get() {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            //gps定位
            val isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            //网络定位
            val isNetworkProvider =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return isGpsProvider || isNetworkProvider
        }

    override fun isAddEventBus(): Boolean {
        return true
    }

    /**
     * Handles CHOOSE_PROJECT messages on the main thread, replacing every project field at once.
     * Any other key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProjectChoose(eventMsg: EventMsg) {
        try {
            if ("CHOOSE_PROJECT" == eventMsg.key) {
                if (eventMsg.obj != null) {
                    tv_choose?.visibility = View.GONE
                    // If obj is not a ProjectBean, the cast throws and the catch below only prints
                    // the trace, leaving the previous project in place.
                    val bean = eventMsg.obj as ProjectBean
                    ll_1?.visibility = View.VISIBLE
                    tv_project?.text = bean.projectName
                    tv_1?.text = bean.projectAddress
                    projectName=bean.projectName
                    projectAddress=bean.projectAddress
                    buildingName=bean.buildingName
                    projectId=bean.id
                    latitude=bean.latitude
                    longitude=bean.longitude
                    // Reloads today's count and the distance setting for the new project; that
                    // path ends in juli, so the range display follows the new choice.
                    getLa()
                    LLUtils.setHimtKZ8(LongArray(2))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a prompt dialog, requests storage and both location permissions, and starts location
     * through setLo only when all of them are granted. Otherwise it hides the loading dialog and
     * shows a toast.
     */
    private fun initLoctionClient() {
        DialogUtils.showMyDialog(this, 6)
        PermissionX.init(this).permissions(
            *PermissionUtils.external,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).request { allGranted, _, _ ->
            DialogUtils.dismissMyDialong()
            if (allGranted) {
                setLo()
            } else {
                disMissLoadingDialog()
                ToastUtil.showAtCenter(this, "地理位置授权失败")
            }
        }
    }

    /**
     * Rebuilds the location client from scratch: high-accuracy mode, bd09ll coordinates, address,
     * POI and direction data, and a 3000 ms scan span. Because MyLocationListener stops the client
     * after its first valid fix, each call normally yields one usable location.
     */
    fun setLo() {
        // Privacy consent is flagged before a LocationClient is constructed below.
        LocationClient.setAgreePrivacy(true)
        mLocationClient?.unRegisterLocationListener(mMyLocationListener)
        mLocationClient?.stop()
        mLocationClient = LocationClient(applicationContext)
        mMyLocationListener = MyLocationListener()
        mLocationClient!!.registerLocationListener(mMyLocationListener)
        mLocationClientOption = LocationClientOption()
        //设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        mLocationClientOption!!.setOpenGps(true)
        mLocationClientOption!!.setIsNeedAltitude(true)
        mLocationClientOption!!.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)

        //设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        mLocationClientOption!!.setCoorType("bd09ll")

        //设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        mLocationClientOption!!.setScanSpan(3000)
        //可选，设置是否需要地址信息，默认不需要
        mLocationClientOption!!.setIsNeedAddress(true)

        mLocationClientOption!!.setIsNeedLocationPoiList(true)

        mLocationClientOption!!.setNeedDeviceDirect(true)
        mLocationClientOption!!.setIsNeedLocationDescribe(true)
        // The options must be set before start, otherwise the client starts with its defaults.
        mLocationClient!!.setLocOption(mLocationClientOption)
        mLocationClient!!.start()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    /**
     * Writes the exit timestamp that foward compares against to block a relaunch within 2 seconds.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MMKV.defaultMMKV().encode(KEY_SAVE_ACTIVITY_TIME, System.currentTimeMillis())
    }

    /**
     * Stops location updates, drops pending handler posts, and releases the geocoder, the map and
     * the one-second clock. This keeps callbacks from reaching views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        MMKV.defaultMMKV().encode(KEY_SAVE_ACTIVITY_TIME, System.currentTimeMillis())
        mLocationClient?.unRegisterLocationListener(mMyLocationListener)
        mLocationClient?.stop()
        mHandler?.removeCallbacksAndMessages(null)
        mGeoCoder?.destroy()
        mMapView?.onDestroy()
        mDisposable?.let {
            it.dispose()
            mDisposable = null
        }
    }

    /**
     * Runs 500 ms after initView. It starts the permission and location flow and creates the
     * main-thread handler used to deliver reverse-geocode results.
     */
    private fun init() {
        initLoctionClient()
        mHandler = Handler(mainLooper)
    }

    private fun initMap() {
        mMapView = findViewById(R.id.mapview)
        if (mMapView == null) return
        mMapView!!.visibility = View.VISIBLE
        mBaiduMap = mMapView!!.map
        if (mBaiduMap == null) return
        mBaiduMap!!.setMaxAndMinZoomLevel(10f, 23f) // 设置缩放级别
        val msu = MapStatusUpdateFactory.newLatLngZoom(mCenter, 18f)
        mBaiduMap!!.setMapStatus(msu)
        mBaiduMap!!.setOnMapStatusChangeListener(this)
        mBaiduMap!!.setOnMapLoadedCallback { initLoctionClient() }
        mBaiduMap?.uiSettings?.setScrollGesturesEnabled(false)
        mBaiduMap?.uiSettings?.setAllGesturesEnabled(false)
    }

    /**
     * Adds the binding-point marker at mCenter, pinned to that point's current screen position so
     * it stays in place on screen. It returns early when there is no map projection or the icon
     * cannot be loaded.
     */
    private fun createCenterMarker() {
        val mapStatus = mBaiduMap?.projection ?: return
        val screenLocation = mapStatus.toScreenLocation(mCenter)
        val icon =
            BitmapDescriptorFactory.fromResource(R.drawable.icon_binding_point) ?: return
        val bTitle = MarkerOptions().position(mCenter)
            .icon(icon)
            .flat(false)
            .fixedScreenPosition(screenLocation)
        mBaiduMap?.addOverlay(bTitle)
        // The descriptor is recycled once the overlay has been added.
        icon.recycle()
    }

    /**
     * Asks for a Chinese-language address around center within sDefaultRGCRadius; a null center
     * does nothing. The answer arrives in onGetReverseGeoCodeResult on this activity.
     */
    private fun reverseRequest(center: LatLng?) {
        if (null == center) {
            return
        }
        val option = ReverseGeoCodeOption()
            .language(LanguageType.LanguageTypeChinese)
            .location(center)
            .newVersion(1) // 使用新版POI数据和语义化地址描述
            .radius(sDefaultRGCRadius)

        // The geocoder is created only once; the listener is set again on each call, which is
        // harmless.
        if (mGeoCoder == null) {
            mGeoCoder = GeoCoder.newInstance()
        }
        mGeoCoder?.setOnGetGeoCodeResultListener(this)
        mGeoCoder?.reverseGeoCode(option)
    }

    override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {}
    /**
     * The geocoder callback is forwarded to the main looper through mHandler before updateUI
     * touches views.
     */
    override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult) {
        mHandler?.post(Runnable { updateUI(reverseGeoCodeResult) })
    }

    /**
     * Replaces the address shown from the location fix with the reverse-geocoded address, but only
     * when that address is non-null. The submitted signLocation is read from this same text view.
     */
    private fun updateUI(reverseGeoCodeResult: ReverseGeoCodeResult) {
        val defaultPoi = PoiInfo()
        defaultPoi.address = reverseGeoCodeResult.address
        defaultPoi.location = reverseGeoCodeResult.location
        defaultPoi?.address?.let {
            tv_address?.text = defaultPoi.address
        }
    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus) {}
    override fun onMapStatusChangeStart(mapStatus: MapStatus, i: Int) {

    }

    override fun onMapStatusChange(mapStatus: MapStatus) {}
    override fun onMapStatusChangeFinish(mapStatus: MapStatus) {}

    /**
     * Binds the views and click handlers and starts a clock that updates tv_time every second from
     * second zero. Location start is delayed by 500 ms through init.
     */
    override fun initView() {
        super.initView()

        im = findViewById(R.id.im)
        im_refresh = findViewById(R.id.im_refresh)
        tv_address = findViewById(R.id.tv_address)
        tv_project = findViewById(R.id.tv_project)
        tv_date = findViewById(R.id.tv_date)
        tv_time = findViewById(R.id.tv_time)
        rl_photo = findViewById(R.id.rl_photo)
        tv_sure = findViewById(R.id.tv_sure)
        tv_choose = findViewById(R.id.tv_choose)
        ll_1 = findViewById(R.id.ll_1)
        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        tv_3 = findViewById(R.id.tv_3)
        tv_qiandao = findViewById(R.id.tv_qiandao)
        tv_copy = findViewById(R.id.tv_copy)
        tv_jiaozheng = findViewById(R.id.tv_jiaozheng)

        rl_photo?.setOnClickListener(this)
        im_refresh?.setOnClickListener(this)
        tv_sure?.setOnClickListener(this)
        tv_choose?.setOnClickListener(this)
        tv_3?.setOnClickListener(this)
        tv_copy?.setOnClickListener(this)
        tv_jiaozheng?.setOnClickListener(this)
        // The right title text opens the sign-in records through onRightClick.
        commTitltBar?.setRightText("签到统计")
        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long?> {
                override fun accept(t: Long?) {
                    tv_time?.text = DateFormatUtil.getTimeString()
                }
            })

        Handler(mainLooper).postDelayed({
            init()
        }, 500)
    }

    /**
     * Finishes the activity and records the exit time so that foward throttles an immediate
     * relaunch.
     */
    override fun onLeftClick() {
        finish()
        MMKV.defaultMMKV().encode(KEY_SAVE_ACTIVITY_TIME, System.currentTimeMillis())
    }

    /**
     * Opens the records page for the current projectId as a query parameter.
     */
    override fun onRightClick() {
        WebActivity.forward(mCxt, "签到记录", "/card/addProgress?id=${projectId}")
    }

    override fun onFinishClick() {

    }

    override fun getUmengPageName(): String {
        return getTitleStr()
    }

    /**
     * Opens a single-image gallery with compression enabled; the picked image is previewed in im
     * and uploaded right away.
     */
    private fun getImage() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .isAndroidQTransform(true) //开启Android Q版本
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isDisplayOriginalSize(true) //是否显示原图
            .selectionMode(PictureConfig.SINGLE)
            .isCompress(true)
            .synOrAsy(false)
            .minimumCompressSize(2000)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Only the first selected item is used, as the selection mode is single.
                override fun onResult(result: MutableList<LocalMedia>) {
                    var path = ""
                    // The elvis operator binds tighter than >, so this reads (length ?: 0) > 0.
                    // The Android Q copy is used when it has a non-empty path, otherwise the plain
                    // path, or "" if both are missing.
                    if (result[0]?.androidQToPath?.length ?: 0 > 0) {
                        path = result[0]?.androidQToPath!!
                    } else {
                        path = result[0]?.path ?: ""
                    }
                    // HEIC files are converted by File0Utils.imgToImg, and the returned path is
                    // both previewed and uploaded.
                    if (path.endsWith(".heic")) {
                        path = File0Utils.imgToImg(path)
                    }
                    ImageLoader.loadImage(
                        mCxt,
                        path,
                        im
                    )
                    updataFile(File(path))
                }

                override fun onCancel() {

                }

            })
    }

    /**
     * Dispatches the screen's buttons: location refresh, photo, project choice, copying debug
     * coordinates, correction, and the sign-in submit.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.im_refresh -> {
                // Without an enabled provider no fix can arrive, so only a toast is shown and the
                // client is not restarted.
                if (isLocationEnabled) {
                    showLoadingDialog()
                    initLoctionClient()
                } else {
                    ToastUtil.show(this, "手机未开启定位功能")
                }
            }
            // Storage, camera and audio permissions are requested together, with explain and
            // settings dialogs for denials. The gallery opens only when all of them are granted.
            R.id.rl_photo -> {
                DialogUtils.showMyDialog(this, 3)
                PermissionX.init(this)
                    .permissions(
                        *PermissionUtils.external,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    )
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(
                            deniedList,
                            "需要申请相机权限",
                            "同意",
                            "拒绝"
                        )
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            "您需要到设置开启权限",
                            "确定",
                            "拒绝"
                        )
                    }
                    .request { allGranted, _, _ ->
                        DialogUtils.dismissMyDialong()
                        if (allGranted) {
                            getImage()
                        }
                    }
            }
            // Both the chooser text and tv_3 open the web project list in choice mode.
            R.id.tv_choose, R.id.tv_3 -> {
                WebActivity.forward(
                    mCxt,
                    "",
                    "${HostManager.getH5Host()}/work/myproject/myprojectind?state=choice&isBack=1"
                )
            }
            // Builds JSON of the form
            // {"project":{address,latitude,longitude},"location":{address,latitude,longitude}}
            // from the project fields and the last device fix. The JSON is logged and handed to
            // APPUtils.copyStr.
            R.id.tv_copy -> {
                val param = HashMap<String, Any?>()
                val map = HashMap<String, Any?>()
                val map2 = HashMap<String, Any?>()
                map["address"] = projectAddress
                map["latitude"] = latitude
                map["longitude"] = longitude
                map2["address"] = tv_address?.text ?: ""
                map2["latitude"] = myLatitude
                map2["longitude"] = myLongitude
                param["project"] = map
                param["location"] = map2
                MLog.v(JSON.toJSONString(param))
                APPUtils.copyStr(this, JSON.toJSONString(param))
            }
            // The correction page opens only when a project is set, and it receives just the
            // projectId.
            R.id.tv_jiaozheng -> {
                if (!projectId.isNullOrEmpty()) {
                    val intent = Intent(this, ReviseActivity::class.java)
                    intent.putExtra("projectId", projectId)
                    startActivity(intent)
                }
            }
            // Submits the sign-in when LLUtils.ll8() passes and isContentRight accepts the state.
            // The payload holds the device coordinates, the shown address, the project id, the
            // signer's identity and role type, and any uploaded photo.
            R.id.tv_sure -> {
                if (LLUtils.ll8()) {
                    if (isContentRight()) {
                        showLoadingDialog()
                        val param = HashMap<String, Any?>()
                        // The list holds zero or one entry, depending on whether an upload has
                        // succeeded.
                        val pathList=ArrayList<FileUpdataBean>()
                        evidencePicPaths?.let { pathList.add(it) }
                        param["evidencePicPaths"] = pathList
                        // The longitude is sent under both the "lontitude" and the "longitude"
                        // keys with the same value.
                        if (mCenter != null) {
                            param["latitude"] = mCenter?.latitude ?: 0
                            param["lontitude"] = mCenter?.longitude ?: 0
                            param["longitude"] = mCenter?.longitude ?: 0
                        } else {
                            param["latitude"] = 0
                            param["lontitude"] = 0
                            param["longitude"] = 0
                        }
                        param["projectId"] = projectId
                        param["signLocation"] = tv_address?.text.toString()
                        param["signBy"] = MemberManager.instane!!.loginBean?.id
                        param["signByName"] = MemberManager.instane!!.loginBean?.name
                        param["signAvatar"] = MemberManager.instane!!.loginBean?.avatar
                        param["signFunctionType"] = MemberManager.instane!!.selectRule?.roleType
                        MLog.v(JSON.toJSONString(param))
                        RetrofitClient.instance!!.sysApi!!.signIn(
                            RequestBodyUtil.getRequestBody2(
                                param
                            )
                        ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : BaseObserver<Any>() {
                                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                                    ToastUtil.showNetError(mCxt)
                                    disMissLoadingDialog()
                                }

                                override fun onFailure(t: BaseObjectBean<Any>) {
                                    disMissLoadingDialog()
                                    ToastUtil.show(mCxt, t.msg)
                                }

                                override fun onSuccees(msg: String) {
                                    disMissLoadingDialog()

                                    RepeatDialog(
                                        this@SignInActivity,
                                        msg
                                    ).show()
                                }

                                // After a successful sign-in, getLa refreshes today's count and a
                                // SignDialog shows the project and building names, using "" for
                                // any null name.
                                override fun onSuccees(t: BaseObjectBean<Any>) {
                                    disMissLoadingDialog()
                                    getLa()
                                    SignDialog(
                                        this@SignInActivity,
                                        projectId ?: "",
                                        projectName ?: "",
                                        buildingName ?: ""
                                    ).show()
                                }
                            })
                    }

                } else {
                    // Shown whenever LLUtils.ll8() returns false; nothing is sent in that case.
                    ToastUtil.show(this, "操作太频繁，请稍后再试！")
                }
            }
        }
    }

    /**
     * Uploads the file as a multipart part named "files" with type application/octet-stream,
     * passing "" for the two other uploadFile arguments. On success, evidencePicPaths holds the
     * first returned entry.
     */
    private fun updataFile(file: File) {
        showLoadingDialog()
        var requestFile: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        var body: MultipartBody.Part = MultipartBody.Part.createFormData("files", file.name, requestFile)
        RetrofitClient.instance!!.sysApi!!.uploadFile(body,"","").subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object :BaseArrayObserver<FileUpdataBean>(){
            override fun onSuccees(msg: String) {
                RepeatDialog(this@SignInActivity, msg).show()
            }

            override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
                disMissLoadingDialog()
                // An empty or null data list leaves the previous evidencePicPaths unchanged.
                if(!t.data.isNullOrEmpty()){
                    evidencePicPaths=t.data?.get(0)
                }
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                disMissLoadingDialog()
                ToastUtil.showNetError(mCxt)
            }

            override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
                disMissLoadingDialog()
                ToastUtil.showAtCenter(mCxt, t.msg)
            }

        })
    }

    /**
     * Checks a valid fix first, then the project, then the range, and stops at the first failure
     * with its own toast. A photo is not required.
     */
    private fun isContentRight(): Boolean {
        // A zero latitude or longitude counts as no fix, matching the listener, which ignores zero
        // coordinates.
        if (mCenter == null || mCenter!!.latitude == 0.0 || mCenter!!.longitude == 0.0 || tv_address?.text.toString()
                .isEmpty()
        ) {

            ToastUtil.showAtCenter(this, "定位错误")
            return false
        }
        if (TextUtils.isEmpty(projectId)) {
            ToastUtil.showAtCenter(mCxt, "请选择项目")
            return false
        }

        if (!isJulili) {
            ToastUtil.showAtCenter(mCxt, "未进入签到范围，暂不可签到")
            return false
        }

        return true
    }

    /**
     * Whether the distance limit applies. It starts true and is set by getLa from the project's
     * checkDistance value, where only "1" keeps the check.
     */
    private var isJuliSign: Boolean = true
    /**
     * Device position from the last valid fix; it stays 0.0 until a fix arrives.
     */
    private var myLongitude: kotlin.Double? = 0.0
    private var myLatitude: kotlin.Double? = 0.0
    /**
     * Sets isJulili and the range views from the project position and the device fix. Without a
     * project, signing is disabled. With the distance check off, any position is in range.
     * Otherwise more than 3000 m is out of range and anything else is in range. Because it can run
     * before the first fix, the device is then taken as (0,0), which normally reads as out of
     * range until onReceiveLocation calls juli again.
     */
    private fun juli() {
        if (!projectId.isNullOrEmpty()) {
            val distance = DistanceUtil.getDistance(
                LatLng(latitude ?: 0.0, longitude ?: 0.0),
                LatLng(myLatitude ?: 0.0, myLongitude ?: 0.0)
            )
            if (isJuliSign) {
                // Out of range also reveals the copy and correction buttons, which are hidden
                // again once in range.
                if (distance > 3000.0) {
                    isJulili = false
                    tv_copy?.visibility = View.VISIBLE
                    // Shown in km with two decimals: 3456.7 m / 10 = 345.67, rounded to 346, then
                    // / 100.0 gives 3.46.
                    var longDistance =
                        (Math.round((distance / 10)) / 100.0)
                    tv_2?.text = "未进入签到范围：距离工地${longDistance}km"
                    iv_2?.setImageResource(R.drawable.gantanhao)
                    iv_1?.setImageResource(R.drawable.btn_sign_dis)
                    tv_qiandao?.text = "不可签到"
                    tv_jiaozheng?.visibility = View.VISIBLE
                } else {
                    isJulili = true
                    tv_copy?.visibility = View.GONE
                    tv_jiaozheng?.visibility = View.GONE
                    // Between 1000 m and 3000 m the same km formatting is used, e.g. 1500 m shows
                    // as 1.5km.
                    if (distance > 1000) {
                        var longDistance =
                            (Math.round((distance / 10)) / 100.0)
                        tv_2?.text = "已进入签到范围：距离工地${longDistance}km"
                    } else {
                        // Math.round returns a Long, so / 100 is integer division: 456.789 m
                        // becomes 45679, then 456, shown as 456m.
                        var longDistance =
                            (Math.round(distance * 100) / 100)
                        tv_2?.text = "已进入签到范围：距离工地${longDistance}m"
                    }
                    iv_2?.setImageResource(R.drawable.duihao)
                    iv_1?.setImageResource(R.drawable.btn_sign_can)
                    tv_qiandao?.text = "工地签到"
                }
            } else {
                // With the check disabled, the range text carries no distance, and signing is
                // allowed once a project is set.
                isJulili = true
                tv_copy?.visibility = View.GONE
                tv_jiaozheng?.visibility = View.GONE
                tv_2?.text = "已进入签到范围"
                iv_2?.setImageResource(R.drawable.duihao)
                iv_1?.setImageResource(R.drawable.btn_sign_can)
                tv_qiandao?.text = "工地签到"
            }

        } else {
            isJulili = false
            tv_copy?.visibility = View.GONE
            tv_jiaozheng?.visibility = View.GONE
            tv_2?.text = "未选择项目，不可签到"
            iv_2?.setImageResource(R.drawable.gantanhao)
            iv_1?.setImageResource(R.drawable.btn_sign_dis)
            tv_qiandao?.text = "不可签到"
        }
    }


    /**
     * For a non-empty projectId it starts two independent requests: today's sign-in count for the
     * date label, and the project config that sets isJuliSign and then reruns juli. Failures are
     * only logged, so isJuliSign keeps its earlier value.
     */
    private fun getLa() {
        if(!projectId.isNullOrEmpty()){
            RetrofitClient.instance!!.sysApi!!.countSignNumByProjectId(
                projectId
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Int>() {
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        MLog.v("ttt2", e?.message)
                    }

                    override fun onFailure(t: BaseObjectBean<Int>) {
                        MLog.v("ttt3", t.data)
                    }

                    override fun onSuccees(msg: String) {

                    }

                    override fun onSuccees(t: BaseObjectBean<Int>) {
                        MLog.v("countSignNumByProjectId", t.data)
                        // A null count is treated as 0, which shows the "not signed yet" text.
                        if ((t.data ?: 0) > 0) {
                            tv_date?.text = "今天你已签到" + t.data.toString() + "次"
                        } else {
                            tv_date?.text = "今日你尚未签到"
                        }
                    }
                })

            RetrofitClient.instance!!.sysApi!!.projectBusinessConfigGetByProjectId(
                projectId
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ConfigBean>() {
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        MLog.v("ttt2", e?.message)
                    }

                    override fun onFailure(t: BaseObjectBean<ConfigBean>) {
                        MLog.v("ttt3", t.data)
                    }

                    override fun onSuccees(msg: String) {

                    }

                    override fun onSuccees(t: BaseObjectBean<ConfigBean>) {
                        MLog.v(
                            "projectBusinessConfigGetByProjectId",
                            t.data?.checkDistance,
                            projectId
                        )

                        isJuliSign = t.data?.checkDistance=="1"
                        juli()
                    }
                })
        }

    }


    /**
     * Receives fixes from the client started in setLo and is registered again on each restart.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        //定位请求回调接口
        override fun onReceiveLocation(bdLocation: BDLocation) {
            // Fixes with a zero coordinate are dropped without stopping the client, so the 3000 ms
            // scan keeps trying until a usable fix arrives.
            if (bdLocation.latitude == 0.0 || bdLocation.longitude == 0.0) {
                return
            }
            MLog.v(
                "定位:",
                bdLocation.province,
                bdLocation.city,
                bdLocation.district,
                bdLocation.street,
                bdLocation.addrStr, bdLocation.town
            )
            // Stores the fix as both mCenter (used for submitting and the map) and
            // myLatitude/myLongitude (used by juli and the copied JSON). It then shows the SDK's
            // address, recentres the map at zoom 18, adds the marker and requests a
            // reverse-geocoded address.
            mCenter = LatLng(bdLocation.latitude, bdLocation.longitude)
            myLatitude=bdLocation.latitude
            myLongitude=bdLocation.longitude
            tv_address?.text = bdLocation.addrStr
            val msu = MapStatusUpdateFactory.newLatLngZoom(mCenter, 18f)
            mBaiduMap?.setMapStatus(msu)
            createCenterMarker()
            reverseRequest(mCenter)
            rotateAnimation?.cancel()
            // Stopping here turns the periodic scan into a single accepted fix; im_refresh
            // restarts it through initLoctionClient.
            mLocationClient?.stop()
            // The range check runs before the loading dialog is dismissed, so the range views are
            // already updated when the dialog closes.
            juli()
            disMissLoadingDialog()
        }
    }
    companion object {
        const val KEY_SAVE_ACTIVITY_TIME = "KEY_SAVE_ACTIVITY_TIME"
        /**
         * Used as the reverse-geocode search radius in reverseRequest.
         */
        private const val sDefaultRGCRadius = 500

        /**
         * Starts the activity with the project extras only when more than 2000 ms have passed
         * since the stored exit time. abs also lets a timestamp set later than the current clock
         * through once the gap exceeds 2000 ms. With no stored value the default 0 always passes.
         * Example: exit at t, call at t+1500 gives 1500 ≤ 2000, so the call is only logged.
         */
        fun foward(context: Context,projectId:String?="",projectName:String?="",projectAddress:String?="",buildingName:String?="",latitude:Double?=0.0,longitude:Double?=0.0) {
            // 防止多次点击 2秒内只能启动一次
            if (abs(
                    System.currentTimeMillis() - MMKV.defaultMMKV()
                        .getLong(KEY_SAVE_ACTIVITY_TIME, 0)
                ) > 2000
            ) {
                val intent = Intent(context, SignInActivity::class.java)
                intent.putExtra("projectId",projectId)
                intent.putExtra("projectName",projectName)
                intent.putExtra("projectAddress",projectAddress)
                intent.putExtra("buildingName",buildingName)
                intent.putExtra("latitude",latitude)
                intent.putExtra("longitude",longitude)
                context.startActivity(intent)
            } else {
                MLog.v("SignInActivity 你开启太频繁，设置2秒内才能开启一次")
            }
        }
    }

}
