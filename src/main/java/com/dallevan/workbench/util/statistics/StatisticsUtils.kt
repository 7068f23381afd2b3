/*
 * Reports page visits, component clicks, page-load timings and read counts to the backend
 * statistics API. Each method fills a parameter map from the logged-in member, device info and
 * App-wide values, turns it into a request body with RequestBodyUtil, runs the call on the io
 * scheduler and observes it on the main thread, where results are at most logged. A page visit is
 * keyed by a unique code made by hashing the page path plus the current time. create can keep that
 * code in CommonAppContext.statisticsCode so that a later update call closes the same visit;
 * update clears the stored code so it is sent only once.
 */
package com.dallevan.workbench.util.statistics

import com.alibaba.fastjson.JSON
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.statistics.TypeBean
import com.dallevan.workbench.constants.RouterConstants
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.MD5Util
import com.dallevan.workbench.util.MLog
import com.hw.common.CommonAppConfig
import com.hw.common.CommonAppContext
import com.hw.common.bean.BaseObjectBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.HashMap

/**
 * Holds no state of its own; the only shared value is CommonAppContext.statisticsCode, which
 * create writes and update reads and clears.
 */
object StatisticsUtils {


    /**
     * Searches the children of every type in App.typeList for one whose name equals name, and
     * reports a visit for the first match only, with className used as the page path. If nothing
     * matches, including a null name against non-null child names, no request is sent.
     */
    fun create(name: String?, className: String, isUpdateYes: Boolean = false) {
        App.typeList.forEach { typeBean ->
            val childTypeList: List<TypeBean.Type2Bean>? = typeBean.childTypeList
            // Types whose childTypeList is null are skipped rather than failing the search.
            childTypeList?.let {
                val found = it.find { data ->
                    name == data.name
                }
                if(found!=null){
                    create(found.code,found.name,className,found.parentTypeCode,found.parentTypeName,isUpdateYes)
                    // forEach and let are inline, so this return leaves create itself and no later
                    // type is searched after a match.
                    return
                }
            }
        }




    }

    /**
     * @param parentModuleType 父级模块type
     * @param parentModuleTypeName 父级模块名称
     * @param pagePath            模块按钮--点击时传入路由地址如：(home/all) ，否则传空
     * @param childPageType       模块type 传入路由上的moduleType
     * @param childPageTypeName   模块name 传入路由上的moduleName
     */
    private fun create(
        childPageType: Int?,
        childPageTypeName: String?,
        pagePath: String?,
        parentModuleType: Int?,
        parentModuleTypeName: String?,
        isUpdateYes: Boolean
    ) {

        // A null pagePath is concatenated as the text "null". For example, "home/all" at 1000 ms
        // hashes "home/all1000"; a null hash result falls back to an empty code. Two calls for the
        // same path within one millisecond get the same code.
        val code: String = MD5Util.MD5Encode_UTF8(pagePath + Date().getTime())?:""
        // Only a stored code can be closed by update(); storing a new one replaces any earlier
        // code that was never sent.
        if(isUpdateYes){
            CommonAppContext.statisticsCode = code
        }
        val params  = mutableMapOf<String, Any?>()
        params["appVersion"] = CommonAppConfig.getInstance().version
        // The !! throws if MemberManager has no instance, while a null loginBean only leaves the
        // user fields null.
        params["avatar"] = MemberManager.getInstane()!!.loginBean?.avatar
        params["childPageType"] = childPageType
        params["childPageTypeName"] = childPageTypeName
        params["companyId"] = MemberManager.getInstane()!!.loginBean?.companyId
        params["companyName"] = MemberManager.getInstane()!!.loginBean?.companyName
        params["latitude"] = App.latitude
        params["longitude"] = App.longitude
        params["pagePath"] = pagePath
        params["parentModuleType"] = parentModuleType
        params["parentModuleTypeName"] = parentModuleTypeName
        params["phone"] = MemberManager.getInstane()!!.loginBean?.mobile
        params["staffFlag"] = 1
        params["terminal"] = DevicesInfo.getDeviceModel()
        // Brand and Android version are joined with one space, e.g. a brand "X" on version "13"
        // gives "X 13".
        params["terminalVersion"] =   DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion()
        params["uniqueCode"] = code
        params["userId"] = MemberManager.getInstane()!!.loginBean?.id
        params["userName"] = MemberManager.getInstane()!!.loginBean?.name

        // This create request and the page-view request below are subscribed independently, so
        // their order of arrival at the server is not fixed by this code.
        RetrofitClient.getInstance()!!.sysApi!!.appVisitPageStatisticsLogCreate(RequestBodyUtil.getRequestBody(params)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            // Success and failure are only logged; nothing is retried.
            override fun onSuccees(t: BaseObjectBean<Any>) {
                MLog.v("appVisitPageStatisticsLogCreate")
            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {
               MLog.v("onFailure",t)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("onFailure",e?.message)
            }

        })

        // The page-view request carries the same uniqueCode, childPageType and userId, which is
        // what ties it to the visit created above.
        val params2  = mutableMapOf<String, Any?>()
        params2["childPageType"] = childPageType
        params2["uniqueCode"] = code
        params2["userId"] = MemberManager.getInstane()!!.loginBean?.id
        RetrofitClient.getInstance()!!.sysApi!!.appVisitPageStatisticsLogUpdatePageView(RequestBodyUtil.getRequestBody(params2)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            // Every outcome of the page-view request is ignored.
            override fun onSuccees(t: BaseObjectBean<Any>) {

            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {

            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

            }

        })

    }


    /**
     * Closes the visit whose code create stored with isUpdateYes; with no stored code it returns
     * without a request.
     */
    fun update(){
        if(CommonAppContext.statisticsCode.isEmpty())return

        val params  = mutableMapOf<String, Any?>()
        params["uniqueCode"] = CommonAppContext.statisticsCode
        // The code is cleared before the request is sent, so a repeated call sends nothing and a
        // failed request is not sent again.
        CommonAppContext.statisticsCode = ""
        RetrofitClient.getInstance()!!.sysApi!!.appVisitPageStatisticsLogUpdate(RequestBodyUtil.getRequestBody(params)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            override fun onSuccees(t: BaseObjectBean<Any>) {

            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {

            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

            }

        })

    }

    /**
     * Closes a visit from a code the caller supplies, leaving CommonAppContext.statisticsCode
     * untouched.
     */
    fun update2(uniqueCode0:String){
        var code =uniqueCode0
        // strip surrounding double quotes
        if(code.indexOf("\"")==0&&code.lastIndexOf("\"")==code.length-1){
            // For example, the seven characters "abc" wrapped in quotes become abc; a code without
            // a leading and a trailing quote is sent as is.
            code = code.substring(1,code.length-1)
        }
        val params  = mutableMapOf<String, Any?>()
        params["uniqueCode"] =code
        RetrofitClient.getInstance()!!.sysApi!!.appVisitPageStatisticsLogUpdate(RequestBodyUtil.getRequestBody(params)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            // Every outcome of this update request is ignored.
            override fun onSuccees(t: BaseObjectBean<Any>) {

            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {

            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

            }

        })

    }

    /**
     * The id is passed to the API unchanged and each outcome is logged with its response or error.
     */
    fun updateStayTime(id: String){

        RetrofitClient.getInstance()!!.sysApi!!.updateStayTime(id).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            override fun onSuccees(t: BaseObjectBean<Any>) {
                MLog.v("updateStayTime",t)
            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {
                MLog.v("updateStayTime",t)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("updateStayTime",e)
            }

        })

    }

    /**
     * Builds the same create payload as the private create, but from caller-supplied values with
     * the parent type first. No page-view request follows and the code is never stored, so
     * update() cannot close a visit started here.
     */
    fun create2(
        parentModuleType: Int?,
        parentModuleTypeName: String?,
        path: String?,
        childPageType: Int?,
        childPageTypeName: String?
    ) {

        // The code comes from path plus the current time in milliseconds, as in the private
        // create, falling back to an empty code on a null hash.
        val code: String = MD5Util.MD5Encode_UTF8(path + Date().time)?:""

        val params  = mutableMapOf<String, Any?>()

        params["appVersion"] = CommonAppConfig.getInstance().version
        params["avatar"] = MemberManager.getInstane()!!.loginBean?.avatar
        params["childPageType"] = childPageType
        params["childPageTypeName"] = childPageTypeName
        params["companyId"] = MemberManager.getInstane()!!.loginBean?.companyId
        params["companyName"] = MemberManager.getInstane()!!.loginBean?.companyName
        params["latitude"] = App.latitude
        params["longitude"] = App.longitude
        params["pagePath"] = path
        params["parentModuleType"] = parentModuleType
        params["parentModuleTypeName"] = parentModuleTypeName
        params["phone"] = MemberManager.getInstane()!!.loginBean?.mobile
        params["staffFlag"] = 1
        params["terminal"] = DevicesInfo.getDeviceModel()
        params["terminalVersion"] =   DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion()
        params["uniqueCode"] = code
        params["userId"] = MemberManager.getInstane()!!.loginBean?.id
        params["userName"] = MemberManager.getInstane()!!.loginBean?.name

        RetrofitClient.getInstance()!!.sysApi!!.appVisitPageStatisticsLogCreate(RequestBodyUtil.getRequestBody(params)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            override fun onSuccees(t: BaseObjectBean<Any>) {

            }

            override fun onSuccees(msg: String) {

            }

            // Only failures are logged here.
            override fun onFailure(t: BaseObjectBean<Any>) {
                MLog.v("onFailure",t)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("onFailure",e?.message)
            }

        })


    }


    /**
     * Reports a component click event.
     */
    fun reportLogCreate( title:String,path: String,componentCode: String,
                         componentName: String,pageCode: String) {
        // One timestamp is reused for clickTime, logTime and _timestamp, so all three always
        // match.
        val currentTime = System.currentTimeMillis()
        val parms: MutableMap<String, Any?> = HashMap()
        // The request carries a batch list that holds just this one event map.
        val analysisDTOList = java.util.ArrayList<Any?>()
        val map: MutableMap<String, Any?> = HashMap()
        val exts: MutableMap<String, Any?> = HashMap()
        exts.put("clickTime",currentTime)
        exts.put("componentCode",componentCode)
        exts.put("componentName",componentName)
        exts.put("pageCode",pageCode)
        // Unlike create, a missing member or login gives empty strings here instead of throwing.
        exts.put("userId", MemberManager.getInstane()?.loginBean?.id ?: "")
        exts.put("userMobile", MemberManager.getInstane()?.loginBean?.mobile ?: "")
        map["screenHeight"] = App.screenHeight
        map["screenWidth"] = App.screenWidth
        // Viewport size is reported as the full screen size.
        map["viewportHeight"] = App.screenHeight
        map["viewportWidth"] = App.screenWidth
        map["appVersion"] = CommonAppConfig.getInstance().version
        map["model"]=DevicesInfo.getDeviceModel()
        map["networkType"] = App.netName
        map["os"] = DevicesInfo.getDeviceBrand()
        map["osVersion"] =DevicesInfo.getDeviceAndroidVersion()
        // The comparison is exact and case-sensitive: wifi is 1 only when App.netName equals
        // "WiFi", otherwise 0.
        map["wifi"] = if ("WiFi" == App.netName) 1 else 0
        map["deviceId"] = App.deviceToken
        map["eventCode"] = "COMPONENT_CLICK"
        map["exts"] = exts
        map["logTime"] = currentTime
        // logined is 1 only when isLogin is true; a null member or false gives 0.
        map["logined"] = if (MemberManager.getInstane()?.isLogin == true) 1 else 0
        map["title"] = title
        map["url"] = path
        map["urlPath"] = path
        analysisDTOList.add(map)
        parms["_timestamp"] = currentTime
        parms["analysisDTOList"] = analysisDTOList



        // This event uses getRequestBody3, while the visit calls use getRequestBody and the load
        // report uses getRequestBody2.
        RetrofitClient.getInstance()!!.sysApi!!.reportLogCreate(RequestBodyUtil.getRequestBody3(parms)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            override fun onSuccees(t: BaseObjectBean<Any>) {
                MLog.v("reportLogCreate",t)
            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {
                MLog.v("onFailure",t)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("onFailure",e?.message)
            }

        })


    }

    /**
     * type  =  1   pageCode以记录routerMap中页面key为key，从url解析的出，description为error
     */
    fun appLoadCreate(appTime:Long = 0,domTime:Long=0,url: String="",type:Int = 0,description:String = ""){

        // With every default, the call sends type 0, an empty path and page code, and both timings
        // as 0.
        val params : MutableMap<String, Any?> = HashMap()

        params["appVersion"] = CommonAppConfig.getInstance().version
        params["terminalVersion"] =DevicesInfo.getDeviceAndroidVersion()
        params["deviceName"] = DevicesInfo.getDeviceModel()
        params["os"] = (DevicesInfo.getDeviceBrand() + " " +DevicesInfo.getDeviceAndroidVersion())
        // functionType is the roleType of the selected rule, or null when getSelectRule returns
        // null.
        params["functionType"] = MemberManager.getInstane()!!.getSelectRule()?.roleType
        params["mobile"] = MemberManager.getInstane()!!.loginBean?.mobile
        params["network"] = App.netName
        params["userId"] = MemberManager.getInstane()!!.loginBean?.id
        params["pagePath"] = url
        // pageCode is found by using the full url as a key into APP_CODO_ROUTER_MAP, so a url not
        // in the map is sent with an empty page code.
        params["pageCode"] = RouterConstants.APP_CODO_ROUTER_MAP.get(url)?:""
        params["type"] = type
        // Type 1 sends only description and no timings; any other type, the default 0 included,
        // sends domTime and appTime and drops description.
        if(type ==1){
            params["description"] = description
        }else{
            params["domContentLoadedTime"] = domTime
            params["pageFinishTime"] = appTime
        }
        // The complete payload is logged as JSON before the request is made.
        MLog.i("appLoadCreate",JSON.toJSONString(params))
        RetrofitClient.getInstance()!!.sysApi!!.appPageLoadCreate(RequestBodyUtil.getRequestBody2(params)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            override fun onSuccees(t: BaseObjectBean<Any>) {
                MLog.v("appPageLoadCreate",t)
            }

            override fun onSuccees(msg: String) {

            }

            override fun onFailure(t: BaseObjectBean<Any>) {
                MLog.v("onFailure",t)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("onFailure",e?.message)
            }

        })

    }

    /**
     * code and type are passed to addReadNum unchanged; on success the response is logged together
     * with the code.
     */
    fun appMsgCreate(code:String,type:String){
        RetrofitClient.getInstance()!!.sysApi!!.addReadNum(code,type).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any>() {
            override fun onSuccees(t: BaseObjectBean<Any>) {
                MLog.v("addReadNum",t,code)
            }

            override fun onSuccees(msg: String) {

            }

            // Failures are only logged; no retry is made.
            override fun onFailure(t: BaseObjectBean<Any>) {
                MLog.v("onFailure",t)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("onFailure",e?.message)
            }

        })

    }

}
