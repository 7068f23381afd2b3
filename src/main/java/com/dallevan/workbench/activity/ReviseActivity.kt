/*
 * Lets the user submit a corrected location for a project site. initData fetches the project
 * detail to learn its building id and name. initView → init → initMap sets up a map with gestures
 * disabled; once the map has loaded, initLoctionClient requests permissions and setLocation starts
 * the Baidu location client. The first fix with non-zero coordinates centres the map, fills the
 * region fields and address text, stops the client and starts a reverse geocode whose address may
 * later replace that text. The submit button sends the photo list, coordinates, region names,
 * address and remark through signInCheck.
 */
package com.dallevan.workbench.activity

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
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
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.ProjectBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.photo.PhotoView
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Acts as its own map-status and geocoder listener; of these callbacks only the reverse-geocode
 * result has a body.
 */
class ReviseActivity : BaseTitleActivity(), OnMapStatusChangeListener,OnGetGeoCoderResultListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_revise

    }

    override fun getTitleStr(): String {
        return "校正工地定位"
    }

    override fun onFinishClick() {

    }

    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {

    }

    private var btn_1: Button?=null
    private var pv_1: PhotoView?=null
    private var et_1: EditText?=null
    private var tv_address: TextView?=null

    /**
     * Reads projectId from the "projectId" extra, using "" when it is absent, and asks for the
     * project detail under the selected role's type, the login user's id and a fixed loginUserType
     * of 1. The building id and name are only written on success, so a submit before the response
     * arrives, or after a failure, sends empty strings for them.
     */
    override fun initData() {
        super.initData()
        val intent = intent
        projectId = intent.getStringExtra("projectId")?:""
        MLog.v("范德萨范德萨富士达",projectId)
        var paramsMap= HashMap<String,Any?>()
        // The `!!` on the MemberManager instance throws if getInstane returns null.
        paramsMap.put("functionType",MemberManager.getInstane()!!.getSelectRule()?.roleType)
        paramsMap.put("id",projectId)
        paramsMap.put("loginUserId", MemberManager.getInstane()!!.getLoginBean()?.id)
        paramsMap.put("loginUserType",1)
        RetrofitClient.getInstance()!!.sysApi!!.getProjectDetailInfo(RequestBodyUtil.getRequestBody2(paramsMap as Map<String, Any?>)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<ProjectBean>() {
            override fun onSuccees(t: BaseObjectBean<ProjectBean>) {
                MLog.v("getProjectDetailInfo",t.data)
                if(t.data!=null){
                    buildingId=t.data?.buildingId?:""
                    buildingName=t.data?.buildingName?:""
                }
            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                MLog.v("getProjectDetailInfo",e?.message)
            }

            // Failures are only logged, and nothing tells the user that the building fields stayed
            // empty.
            override fun onFailure(t: BaseObjectBean<ProjectBean>) {
                MLog.v("getProjectDetailInfo",t)
            }
        })
    }
    private var projectId:String=""
    private var buildingId:String=""
    private var buildingName:String=""
    /**
     * Both mapview here and mMapView in initMap are looked up from R.id.mapview; the lifecycle
     * forwarding and map setup use mMapView.
     */
    override fun initView() {
        super.initView()
        commTitltBar?.iv_share?.visibility=View.GONE
        mapview = findViewById(R.id.mapview)
        tv_address = findViewById(R.id.tv_address)

        pv_1 = findViewById(R.id.pv_1)
        et_1 = findViewById(R.id.et_1)
        btn_1 = findViewById(R.id.btn_1)
        pv_1?.setActivity(this)
        pv_1?.setMaxNum(1)

        btn_1?.setOnClickListener {
            var list=pv_1?.getList()
            // An empty photo list or a missing location fix blocks submission here.
            if(list?.size==0){
                ToastUtil.show(this@ReviseActivity,"请上传图片")
            }else if(myLatitude==0.0||myLongitude==0.0){
                ToastUtil.show(this@ReviseActivity,"定位尚未完成，请稍后再试")
            }else{
                createData(list)
            }
        }



        init()
    }

    /**
     * Bound to the main looper so that reverse-geocode results are applied to views on the UI
     * thread.
     */
    private var mHandler: Handler? = null
    private fun init() {
        mHandler = Handler(mainLooper)
        initMap()
    }

    /**
     * Shows the loading dialog, and each of the four callbacks dismisses it. A full success shows
     * a toast and closes the screen. A success carrying only a message keeps the screen open and
     * shows that message in a RepeatDialog. A network failure shows the generic network-error
     * toast, and a failed response shows its msg.
     */
    private fun createData(list:ArrayList<FileUpdataBean>?){
        showLoadingDialog()
        var paramsMap = HashMap<String, Any?>()
        paramsMap.put("projectSignInCheckFileDTOList",list)
        // These stay at their 0.0 defaults until a valid fix arrives, and submission waits for
        // that fix; the 0 fallback applies only when they are null.
        paramsMap.put("latitude",myLatitude?:0)
        paramsMap.put("longitude",myLongitude?:0)
        paramsMap.put("projectId",projectId)
        paramsMap.put("buildingId",buildingId)
        paramsMap.put("buildingName",buildingName)
        paramsMap.put("areaName",areaName)
        paramsMap.put("cityName",cityName)
        paramsMap.put("provinceName",provinceName)
        // The address is whatever the text view holds at submit time: the location's addrStr, or
        // the reverse-geocoded address if that arrived later.
        paramsMap.put("address",tv_address?.text.toString())
        // Trimmed, so a remark of only spaces is sent as an empty string; it is null if the
        // EditText was not found.
        paramsMap.put("remark",et_1?.text?.trim()?.toString())
        paramsMap.put("createFunctionType", MemberManager.getInstane()!!.getSelectRule()?.roleType)

        MLog.v(JSON.toJSONString(paramsMap))
        RetrofitClient.getInstance()!!.sysApi!!.signInCheck(RequestBodyUtil.getRequestBody2(paramsMap)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>(){
            override fun onSuccees(t: BaseObjectBean<Any>) {
                disMissLoadingDialog()
                ToastUtil.show(this@ReviseActivity,"提交成功，审核通过后会自动生成签到记录")
                finish()
            }

            override fun onSuccees(msg: String) {
                disMissLoadingDialog()
                RepeatDialog(this@ReviseActivity,msg).show()
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                ToastUtil.showNetError(mCxt)
                disMissLoadingDialog()
            }

            override fun onFailure(t: BaseObjectBean<Any>) {
                disMissLoadingDialog()
                ToastUtil.show(mCxt,t.msg)
            }

        })
    }


    private var mMapView: MapView? = null


    /**
     * Stays null until the first accepted fix, and initMap runs before that.
     */
    private var mCenter: LatLng? = null


    private var mapview: MapView? = null

    private var mBaiduMap: BaiduMap? = null

    /**
     * 定位客户端
     */
    private var mLocationClient: LocationClient? = null

    /**
     * 监听者
     */
    private var mMyLocationListener: MyLocationListener? = null

    /**
     * 定位参数
     */
    private var mLocationClientOption: LocationClientOption? = null

    override fun getUmengPageName(): String {
        return getTitleStr()
    }
    /**
     * Handles location callbacks and acts on at most one accepted fix, because the handler stops
     * the client after filling the screen's state.
     */
    inner class MyLocationListener : BDAbstractLocationListener(){
        override fun onReceiveLocation(bdLocation: BDLocation) {
            // The SDK can report zero coordinates before it has a position; these are skipped, and
            // the client keeps polling at the 3000 ms scan span.
            if(bdLocation.latitude==0.0|| bdLocation.longitude==0.0){
                return
            }
            MLog.v("定位:",bdLocation.province,bdLocation.city,bdLocation.district,bdLocation.street,bdLocation.addrStr,bdLocation.town,bdLocation.latitude,bdLocation.longitude)
            mCenter = LatLng(bdLocation.latitude, bdLocation.longitude)

            myLatitude=bdLocation.latitude
            myLongitude=bdLocation.longitude

            areaName=bdLocation.district?:""
            cityName=bdLocation.city?:""
            provinceName=bdLocation.province?:""

            // Shows the SDK's address at once; reverseRequest may overwrite it with the geocoder's
            // address afterwards.
            tv_address?.text=bdLocation.addrStr
            val mMapStatusUpdate: MapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(mCenter, 18f)
            mBaiduMap?.setMapStatus(mMapStatusUpdate)
            reverseRequest(mCenter)

            // Stopping here ends the periodic requests, so later movement of the device does not
            // change the submitted coordinates.
            mLocationClient?.stop()
            disMissLoadingDialog()
        }



    }
    /**
     * Nullable, with 0.0 as the "no fix yet" marker checked by the submit button.
     */
    private var myLatitude:Double?=0.0
    private var myLongitude:Double?=0.0
    private var areaName=""
    private var cityName=""
    private var provinceName=""

    /**
     * Shows dialog type 6 while the permission request is pending and dismisses it when the result
     * arrives. Location only starts if every requested permission is granted. If any is refused, a
     * toast is shown and the coordinates stay at 0.0, so submission stays blocked by the location
     * check.
     */
    private fun initLoctionClient(){
        DialogUtils.showMyDialog(this,6)
        PermissionX.init(this)
            .permissions(*PermissionUtils.getExternal(), android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION)
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
                if(allGranted){
                    setLocation()
                }else{
                    ToastUtil.showAtCenter(this,"地理位置授权失败")
                }
            }
    }

    /**
     * Returns early when the view or its map is missing; in that case the map-loaded callback is
     * never registered and location never starts. Zoom is clamped to 10–23 and starts at 18.
     */
    private fun initMap() {
        mMapView = findViewById(R.id.mapview)
        if (mMapView == null) return
        mMapView!!.visibility = View.VISIBLE
        mBaiduMap = mMapView!!.map
        if (mBaiduMap == null) return
        mBaiduMap!!.setMaxAndMinZoomLevel(10f, 23f)
        val mMapStatusUpdate: MapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(mCenter, 18f)
        mBaiduMap!!.setMapStatus(mMapStatusUpdate)
        mBaiduMap!!.setOnMapStatusChangeListener(this)
        // Starting location only after the map has loaded ensures that mBaiduMap exists when the
        // first fix calls setMapStatus.
        mBaiduMap!!.setOnMapLoadedCallback { initLoctionClient() }
        //取消所有手势
        mBaiduMap!!.uiSettings?.setScrollGesturesEnabled(false)
        // With all gestures off, the user cannot move the map; the centre comes only from the
        // location fix.
        mBaiduMap!!.uiSettings?.setAllGesturesEnabled(false)

    }


    /**
     * 设置定位参数
     */
    fun setLocation() {
        // Privacy consent is set before the LocationClient is constructed.
        LocationClient.setAgreePrivacy(true)
        mLocationClient = LocationClient(applicationContext)
        //声明LocationClient类
        mMyLocationListener = MyLocationListener()
        mLocationClient!!.registerLocationListener(mMyLocationListener)
        //注册监听
        mLocationClientOption = LocationClientOption()
        mLocationClientOption!!.setOpenGps(true)
        //打开gps
        mLocationClientOption!!.setIsNeedAltitude(true)
        mLocationClientOption!!.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //设置定位模式，高精度，低功耗，仅设备
        mLocationClientOption!!.setCoorType("bd09ll") //返回的定位结果是百度经纬度
        // A 3000 ms interval; in practice polling continues only until the listener accepts a
        // non-zero fix.
        mLocationClientOption!!.setScanSpan(3000) //设置发起定位请求的时间间隔
        mLocationClientOption!!.setIsNeedAddress(true) //返回定位结果包含地址信息
        mLocationClientOption!!.setIsNeedLocationPoiList(true) //返回定位结果包含周边POI信息
        mLocationClientOption!!.setNeedDeviceDirect(true) //返回定位结果包含手机机头方向
        mLocationClientOption!!.setIsNeedLocationDescribe(true)
        mLocationClient!!.locOption = mLocationClientOption
        mLocationClient!!.start()

    }

    /**
     * 反向地理编码
     * @param latLng
     */
    private fun reverseRequest(latLng: LatLng?) {
        if (latLng == null) return
        val option: ReverseGeoCodeOption = ReverseGeoCodeOption()
            .language(LanguageType.LanguageTypeChinese)
            .location(latLng)
            .newVersion(1)
            .radius(500)
        if (mGeoCoder == null) mGeoCoder = GeoCoder.newInstance()
        mGeoCoder!!.setOnGetGeoCodeResultListener(this)
        mGeoCoder!!.reverseGeoCode(option)
    }

    private var mGeoCoder: GeoCoder? = null


    private fun createCenterMarker() {
        if (mBaiduMap?.projection == null) return
        val p1: Point = mBaiduMap!!.projection.toScreenLocation(mCenter)
        val icon: BitmapDescriptor = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_binding_point)
            ?: return
        val option = MarkerOptions()
            .position(mCenter)
            .icon(icon)
            .flat(false)
            .fixedScreenPosition(p1)
        mBaiduMap!!.addOverlay(option)
        icon.recycle()
    }

    override fun onMapStatusChangeStart(p0: MapStatus?) {

    }

    override fun onMapStatusChange(p0: MapStatus?) {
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
     * Pending updateUI posts are removed first so they cannot touch views after destruction. The
     * location listener is then detached and the client stopped, in case destruction happens
     * before any fix. The geocoder and map view are released last.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacksAndMessages(null)
        mLocationClient?.unRegisterLocationListener(mMyLocationListener)
        mLocationClient?.stop()
        mGeoCoder?.destroy()
        mMapView?.onDestroy()
    }

    override fun onMapStatusChangeFinish(p0: MapStatus?) {
    }

    override fun onGetGeoCodeResult(p0: GeoCodeResult?) {
    }

    /**
     * Posting through mHandler runs updateUI on the main looper; the result is dropped if mHandler
     * has not been created.
     */
    override fun onGetReverseGeoCodeResult(p0: ReverseGeoCodeResult) {

        var action:Runnable=Runnable {
            updateUI(p0)
        }
        mHandler?.post(action)
    }
    /**
     * Writes the geocoded address into the address text, leaving the text unchanged when the
     * result has no address.
     */
    private fun updateUI(reverseGeoCodeResult: ReverseGeoCodeResult) {
        val poiInfo = PoiInfo()
        poiInfo.address = reverseGeoCodeResult.getAddress()
        poiInfo.location = reverseGeoCodeResult.getLocation()
        if (poiInfo.getAddress() == null || tv_address == null) return
        MLog.v("11115",poiInfo.getAddress())
        tv_address?.setText(poiInfo.getAddress())

    }

    /**
     * The map-status-start overload that also receives a reason; it does nothing.
     */
    override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {
    }
}
