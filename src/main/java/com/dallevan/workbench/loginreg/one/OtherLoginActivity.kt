/*
 * Links a WeChat authorization to an app account, letting the user log in either with phone and
 * password or with phone and SMS code. initView takes the WeChat profile map and wires the fields
 * and buttons; loginModel, switched by the two mode methods, decides which inputs wxLogin reads
 * and which nested request body it builds. login() runs the request on an io thread and handles
 * the reply on the main thread, sending pending or rejected applications to their screens or
 * passing the data on, after an optional confirmation dialog, to LoginSuccess. LoginSuccess stores
 * the session and either opens RuleSelectActivity for several orgs or refreshes the token for a
 * single org and opens MainActivity in a new task.
 */
package com.dallevan.workbench.loginreg.one

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.RuleSelectActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.dialog.LoginResetDialog
import com.dallevan.workbench.dialog.OnDialogClickCallBack
import com.dallevan.workbench.loginreg.ApplyErrorActivity
import com.dallevan.workbench.loginreg.ForgotPasswordActivity
import com.dallevan.workbench.loginreg.WattingApplyActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCode3Utils
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.view.MyGjySerialnumberLayout2
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * 微信授权后，绑定/登录
 */
open class OtherLoginActivity : BaseBinderActivity(), View.OnClickListener {

    /**
     * Values for loginModel: 1 reads et_phone and et_code as account and password, 2 reads
     * et_phone2 plus the code typed into verification_code.
     */
    companion object {
        private const val LOGIN_MODEL_ACCOUNT = 1
        private const val LOGIN_MODEL_PHONECODE = 2
    }

    /**
     * Filled once in initView; wxLogin dereferences it with !!, so it must be non-null before any
     * login request is built.
     */
    private var data: Map<String, String>? = null

    private var tv_forget: TextView? = null
    private var tv_login: TextView? = null
    private var tv_getcode: TextView? = null
    protected var et_phone: EditText? = null
    protected var et_phone2: EditText? = null
    protected var et_code: EditText? = null
    private var im_close: ImageView? = null
    private var im_close1: ImageView? = null
    private var im_close2: ImageView? = null
    private var im_seecode: ImageView? = null
    private var tv_authcodelogin: TextView? = null
    private var ll_qian: LinearLayout? = null
    private var ll_hou: LinearLayout? = null
    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var iv_back: ImageView? = null
    private var tv_1: TextView? = null
    private var verification_code: MyGjySerialnumberLayout2? = null
    private var tv_2: TextView? = null
    /**
     * Set true on an activated tv_getcode tap, even before the number is checked, and never set
     * back to false here; isContentRight only consults it in phone-code mode.
     */
    private var isGetVCode = false //是否已点击获取验证码
    /**
     * Starts in account mode; only setNormalLoginModel and setPhoneCodeLoginModel change it, and
     * wxLogin, login and isContentRight all branch on it.
     */
    private var loginModel = LOGIN_MODEL_ACCOUNT


    override fun getLayoutId(): Int = R.layout.activity_other_login

    override fun initView() {
        data = GaniConstants.wxInfoMap//拿到微信的用户信息
        tv_forget = findViewById(R.id.tv_forget)
        tv_login = findViewById(R.id.tv_login)
        tv_getcode = findViewById(R.id.tv_getcode)
        et_phone = findViewById(R.id.et_phone)
        et_code = findViewById(R.id.et_code)
        im_close = findViewById(R.id.im_close)
        im_close1 = findViewById(R.id.im_close1)
        im_close2 = findViewById(R.id.im_close2)
        im_seecode = findViewById(R.id.im_seecode)
        tv_authcodelogin = findViewById(R.id.tv_authcodelogin)
        ll_qian = findViewById(R.id.ll_qian)
        ll_hou = findViewById(R.id.ll_hou)
        ll_1 = findViewById(R.id.ll_1)
        ll_2 = findViewById(R.id.ll_2)
        ll_3 = findViewById(R.id.ll_3)
        et_phone2 = findViewById(R.id.et_phone2)
        iv_back = findViewById(R.id.iv_back)
        tv_1 = findViewById(R.id.tv_1)
        verification_code = findViewById(R.id.verification_code)
        tv_2 = findViewById(R.id.tv_2)
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        // Each of the three watchers shows its clear icon only while its field has text and
        // re-runs setState, so the activated flags that onClick checks always follow the current
        // input.
        et_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                im_close?.visibility = if (TextUtils.isEmpty(et_code?.text.toString())) View.GONE else View.VISIBLE
                setState()
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        et_phone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                im_close1?.visibility = if (TextUtils.isEmpty(et_phone?.text.toString())) View.GONE else View.VISIBLE
                setState()
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        et_phone2?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                im_close2?.visibility = if (TextUtils.isEmpty(et_phone2?.text.toString())) View.GONE else View.VISIBLE
                setState()
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        tv_getcode?.setOnClickListener(this)
        im_seecode?.setOnClickListener(this)
        im_close?.setOnClickListener(this)
        im_close1?.setOnClickListener(this)
        im_close2?.setOnClickListener(this)
        tv_forget?.setOnClickListener(this)
        tv_login?.setOnClickListener(this)
        tv_authcodelogin?.setOnClickListener(this)
        iv_back?.setOnClickListener(this)
        tv_2?.setOnClickListener(this)
        // Fires wxLogin as soon as six or more characters are entered, with no button press; this
        // is the only caller that passes a non-empty code, while tv_login passes "".
        verification_code?.setOnInputListener {
            MLog.v("code",it)
            if (it.length>=6){
                wxLogin(it)
            }
        }

    }

    /**
     * Clears et_code so a typed password is not left behind after switching, then shows the
     * password row and login button and hides the code-request row ll_3.
     */
    private fun setNormalLoginModel() {
        et_code?.setText("")
        tv_getcode?.visibility = View.GONE
        tv_login?.visibility = View.VISIBLE
        loginModel = LOGIN_MODEL_ACCOUNT
        tv_authcodelogin?.text = "短信验证码登录"
        im_seecode?.visibility = View.VISIBLE
        im_close?.visibility = View.GONE
        ll_1?.visibility = View.VISIBLE
        ll_2?.visibility = View.VISIBLE
        ll_3?.visibility = View.GONE
    }

    /**
     * ll_1 becomes INVISIBLE rather than GONE, so it still takes up its space, while ll_2 is
     * removed and ll_3 with tv_getcode is shown instead of tv_login.
     */
    private fun setPhoneCodeLoginModel() {
        et_code?.setText("")
        tv_getcode?.visibility = View.VISIBLE
        tv_login?.visibility = View.GONE
        loginModel = LOGIN_MODEL_PHONECODE
        tv_authcodelogin?.text = "账号密码登录"
        im_close?.visibility = View.GONE
        im_seecode?.visibility = View.GONE
        ll_1?.visibility = View.INVISIBLE
        ll_2?.visibility = View.GONE
        ll_3?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_read, R.id.im_agree, R.id.tv_read -> {
                setState()
            }

            R.id.tv_login -> {
                // tv_login is activated by setState only while et_phone and et_code both hold
                // text, and is visible only in account mode, whose request body never uses the
                // empty code.
                if (tv_login?.isActivated == true && isContentRight()) {
                    wxLogin("")
                }
            }

            // Each tap flips between the two modes, and each switch also clears et_code.
            R.id.tv_authcodelogin -> {
                if (loginModel == LOGIN_MODEL_ACCOUNT) {
                    setPhoneCodeLoginModel()
                } else {
                    setNormalLoginModel()
                }
            }

            R.id.im_close -> {
                et_code?.setText("")
                setState()
            }

            R.id.im_close1 -> {
                et_phone?.setText("")
                setState()
            }

            R.id.im_close2 -> {
                et_phone2?.setText("")
                setState()
            }

            R.id.im_seecode -> {
                // isSelected false means the text is currently masked, so this branch shows it in
                // plain text with the open-eye icon; the selection flag is flipped afterwards so
                // the next tap does the reverse.
                if (im_seecode?.isSelected != true) {
                    im_seecode?.setImageResource(R.drawable.eye)
                    et_code?.transformationMethod = HideReturnsTransformationMethod.getInstance();
                } else {
                    im_seecode?.setImageResource(R.drawable.eye_closed)
                    et_code?.transformationMethod = PasswordTransformationMethod.getInstance();
                }
                // Moves the cursor back to the end of the text after the transformation method has
                // been swapped.
                et_code?.setSelection(et_code?.text.toString().length)
                im_seecode?.isSelected = !(im_seecode?.isSelected ?: false)
            }

            R.id.tv_forget -> {
                startActivity(Intent(this, ForgotPasswordActivity::class.java))
            }

            R.id.tv_getcode -> {
                // Activated by setState whenever et_phone2 has any text; the flag is set before
                // validation, so even a tap with an invalid number counts as having asked for a
                // code.
                if (tv_getcode?.isActivated == true) {
                    isGetVCode = true
                    if (isEtPhone2Right()) {
                        // tv_1 shows the number with a +86 prefix, for example "（+86）13800000000"
                        // for 13800000000, before the request dialog opens with the trimmed
                        // number.
                        tv_1?.text = "（+86）" + et_phone2?.text
                        AuthCode3Utils(this, et_phone2?.text.toString().trim(), "1").showAuthDialog()
                    }
                }
            }

            R.id.tv_2 -> {
                // Clears the code boxes and opens the request dialog again for the same number,
                // without running isEtPhone2Right.
                verification_code?.updateView()
                AuthCode3Utils(this, et_phone2?.text.toString().trim(), "1").showAuthDialog()
            }

            R.id.iv_back -> {
                onBackPressed()
            }

        }

    }

    override fun onBackPressed() {
        // While the ll_hou panel is visible, back returns to the ll_qian panel instead of leaving
        // the screen; otherwise the default back handling runs.
        if (ll_hou != null && ll_hou?.visibility == View.VISIBLE) {
            ll_qian?.visibility = View.VISIBLE
            ll_hou?.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sends a login (the WeChat one here, a plain one from LoginActivity) and handles its reply.
     */
    protected fun login(request: Observable<BaseObjectBean<JsonObject>>) {
        // The loading dialog is dismissed in both onFailure callbacks and in the object onSuccees;
        // the string onSuccees does nothing.
        showLoadingDialog()
        val s: BaseObserver<JsonObject> = object : BaseObserver<JsonObject>() {
            override fun onSuccees(beanObject: BaseObjectBean<JsonObject>) {
                disMissLoadingDialog()
                // Codes 18 and 20 open the waiting screen and 19 opens the error screen with the
                // phone field that belongs to the current mode; every other code is parsed as a
                // LoginBean.
                if (beanObject.code == 18 || beanObject.code == 20) {
                    startActivity(Intent(mCxt, WattingApplyActivity::class.java))
                } else if (beanObject.code == 19) {//申请错误
                    ApplyErrorActivity.forward(mCxt, (if (loginModel == LOGIN_MODEL_ACCOUNT) et_phone else et_phone2)?.text.toString())
                } else {

                    val bean: LoginBean = Gson().fromJson(beanObject.data.toString(), LoginBean::class.java)

                    // When currentAccountBindOtherWx is 1 the user must confirm in
                    // LoginResetDialog before LoginSuccess runs; cancel does nothing, so the user
                    // stays on this screen with the loading dialog already gone.
                    if (bean.currentAccountBindOtherWx == 1) {
                        LoginResetDialog(this@OtherLoginActivity, object : OnDialogClickCallBack {
                            override fun onDialogClickSure() {
                                LoginSuccess(beanObject.data.toString())
                            }

                            override fun onDialogClickCancel() {
                            }
                        }).show()
                    } else {
                        LoginSuccess(beanObject.data.toString())
                    }

                }
            }

            override fun onSuccees(msg: String) {}

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                MLog.v("xxxxxf", e?.message)
                disMissLoadingDialog()
                ToastUtil.showNetError(mCxt)
            }

            override fun onFailure(beanObject: BaseObjectBean<JsonObject>) {
                MLog.v("xxxxxf", beanObject)
                disMissLoadingDialog()
                ToastUtil.showAtCenter(mCxt, beanObject.msg)
                // The same 18/20 and 19 routing is repeated here after the server message is
                // shown, so those codes behave alike whichever callback BaseObserver delivers them
                // to.
                if (beanObject.code == 18 || beanObject.code == 20) {
                    startActivity(Intent(mCxt, WattingApplyActivity::class.java))
                }
                if (beanObject.code == 19) {//申请错误
                    ApplyErrorActivity.forward(mCxt, (if (loginModel == LOGIN_MODEL_ACCOUNT) et_phone else et_phone2)?.text.toString())
                }
            }
        }

        // Subscribing on io keeps the network call off the main thread, and observing on the main
        // thread lets the callbacks touch views and start activities.
        request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s)
    }

    /**
     * The login tv_login (vcode "") and the six-box code input send.
     */
    protected open fun wxLogin(vcode: String) {
        // Builds a nested body: the outer map holds wxAuthorizationReq, deviceInfoReq,
        // wxAuthLoginType and, depending on the mode, either accountPasswordReq or
        // accountverifyCodeReq.
        val params: MutableMap<String, Any?> = HashMap()//最外层
        val params0: MutableMap<String, Any?> = HashMap()//微信login
        val params2: MutableMap<String, Any?> = HashMap()//密码登录/验证码登录

        // A null data map throws here; keys missing from the map are sent as null, except city,
        // country and province, which become "". The nickname comes from the "name" key.
        params0["accessToken"] = data!!["accessToken"]
        params0["unionid"] = data!!["unionid"]
        params0["openid"] = data!!["openid"]
        params0["iconurl"] = data!!["iconurl"]
        params0["gender"] = data!!["gender"]
        params0["nickname"] = data!!["name"]
        params0["city"] = if (data!!["city"] == null) "" else data!!["city"]
        params0["country"] = if (data!!["country"] == null) "" else data!!["country"]
        params0["province"] = if (data!!["province"] == null) "" else data!!["province"]


        params["wxAuthorizationReq"] = params0
        params["deviceInfoReq"] = deviceInfo()

        // Example: in phone-code mode with "123456" typed, wxAuthLoginType is 2 and
        // accountverifyCodeReq holds mobile from et_phone2 and verifyCode "123456"; in account
        // mode the passed code is ignored.
        if (loginModel==LOGIN_MODEL_ACCOUNT){
            params2["mobile"] = et_phone?.text.toString()
            params2["password"] = et_code?.text.toString()
            params["wxAuthLoginType"] = 1//1账号密码登录 2短信验证登录
            params["accountPasswordReq"] = params2
        }else if (loginModel == LOGIN_MODEL_PHONECODE){
            params2["mobile"] = et_phone2?.text.toString()
            params2["verifyCode"] = vcode
            params["wxAuthLoginType"] = 2//1账号密码登录 2短信验证登录
            params["accountverifyCodeReq"] = params2
        }

        login(RetrofitClient.getInstance()!!
            .sysApi!!.wxMobileAuthorizedLogin(RequestBodyUtil.getRequestBody2(params)))
    }

    /**
     * Shared device block, also sent with the login requests of subclasses; platform is always
     * "2", which the comment marks as Android.
     */
    protected fun deviceInfo(): MutableMap<String, Any?> {
        val params3: MutableMap<String, Any?> = HashMap()//设备信息
        params3["platform"] = "2" //1为IOS 2为安卓
        // Coordinates are read from the default MMKV store, which returns 0.0 when the key has
        // never been written.
        params3["longitude"] = MMKV.defaultMMKV().decodeDouble("KEY_LONGITUDE")
        params3["latitude"] = MMKV.defaultMMKV().decodeDouble("KEY_LATITUDE")
        params3["terminalVersion"] = DevicesInfo.getDeviceAndroidVersion()//系统版本
        params3["appVersion"] = DevicesInfo.getVerName(this)//app版本
        params3["deviceName"] = DevicesInfo.getDeviceModel()//设备型号
        // Joins brand and Android version with a space, for example brand "Xiaomi" and version
        // "12" give "Xiaomi 12".
        params3["os"] = DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion()//操作系统
        return params3
    }

    /**
     * Only the activated flags are set here; any non-empty text, even spaces, counts, so format
     * checks are left to isContentRight and isEtPhone2Right.
     */
    private fun setState() {
        tv_login?.isActivated = et_code?.text.toString().length > 0 && et_phone?.text.toString().length > 0//登陆按钮点亮
        tv_getcode?.isActivated = et_phone2?.text.toString().length > 0
    }

    /**
     * Shows its own error toast on failure, so isContentRight, which adds another toast, shows two
     * messages for one bad number.
     */
    private fun isEtPhone2Right(): Boolean {
        var isTrue = true
        if (!StrUtils.isMobile(et_phone2?.text.toString())) {
            isTrue = false
            ToastUtil.showBottomError(mCxt, "请输入正确的手机号码")
        }
        return isTrue
    }

    open fun LoginSuccess(jsonstring: String) {
        val bean = Gson().fromJson(jsonstring, LoginBean::class.java)
        //正常登录成功
        if (bean != null && bean.orgList != null && !bean.orgList!!.isEmpty()) {

            MemberManager.instane!!.login(bean, jsonstring)

            val selectRule = bean.orgList!![0]!!
            MemberManager.instane!!.selectEdRule(selectRule)

            //重启拍照压缩线程
            App.cxt?.initCameraVideo()

            // Several orgs hand the choice to RuleSelectActivity and close this screen; only a
            // single org goes on to the automatic token refresh below.
            if (bean.orgList?.size != 1) {
                startActivity(Intent(this, RuleSelectActivity::class.java))
                finish()
                return
            }

            //自动登录
            val param: MutableMap<String, Any?> = HashMap()

            // The refresh request describes the one selected org: channel, company, role type as
            // functionType, hierarchy and role id.
            param["channelId"] = selectRule.channelId
            param["channelName"] = selectRule.channelName
            param["companyId"] = selectRule.companyId//公司主键
            param["companyName"] = selectRule.companyName//公司名称

            param["functionType"] = selectRule.roleType//功能入口类型
            param["hierarchy"] = selectRule.hierarchy//角色级别 String 8账号角色，有单店管理权限 10账号角色，配置了加盟商权限
            param["roleId"] = selectRule.roleId//角色主键

            // Shop fields are added only when the org's shop has a non-empty id.
            if (selectRule.shop?.id != null && selectRule.shop!!.id!!.isNotEmpty()) {
                param["shopId"] = selectRule.shop!!.id //门店id
                param["shopName"] = selectRule.shop!!.name //门店名称
            }


            RetrofitClient.getInstance()!!.sysApi!!
                .refreshToken(RequestBodyUtil.getRequestBody(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<JsonObject>() {
                    override fun onSuccees(beanObject: BaseObjectBean<JsonObject>) {
                        // A reply with null data is ignored, leaving the user on this screen;
                        // otherwise the refreshed session replaces the one stored above before
                        // setHeadquarters is called.
                        if (beanObject.data !=null){
                            //保存刷新后的登录信息到本地，并跳转到主页
                            val loginBean0: LoginBean = Gson().fromJson(beanObject.data.toString(), LoginBean::class.java)
                            MemberManager.instane!!.login(loginBean0, beanObject.data.toString())
                            MemberManager.instane!!.setHeadquarters()

                            val intent = Intent(mCxt, MainActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK removes this activity and
                            // everything under it, so no finish call is made on this path.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            // Reads firstLoginFlag from the first login reply, not the refreshed
                            // one; 0 marks a first login, and the extra is added only when the
                            // role type is "8".
                            if (bean.firstLoginFlag == 0){//账号首次登陆标志 0 是 1 否
                                if (selectRule.roleType == "8") {
                                    intent.putExtra("firstLoginFlag", true)
                                }
                            }
                            startActivity(intent)

                        }
                    }

                    // Refresh failures only show a toast; the session stored before the refresh is
                    // left in place.
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        ToastUtil.showNetError(mCxt)
                    }

                    override fun onFailure(beanObject: BaseObjectBean<JsonObject>) {
                        ToastUtil.showAtCenter(mCxt, beanObject.msg)
                    }

                    override fun onSuccees(obj: String) {}
                })
        } else {
            //无匹配角色
            ToastUtil.showBottomError(mCxt, "无匹配角色，请联系管理员")
            return
        }

    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: et_phone empty
     * (its hint is shown), et_phone not a mobile number, in phone-code mode a bad et_phone2 or no
     * code requested yet, and finally et_code empty.
     */
    private fun isContentRight():Boolean{
        if (TextUtils.isEmpty(et_phone?.text.toString())) {
            ToastUtil.showBottomError(this, et_phone?.hint.toString())
            return false
        } else if (!StrUtils.isMobile(et_phone?.text.toString())) {
            ToastUtil.showBottomError(this, "手机号格式错误")
            return false
        } else if (loginModel == LOGIN_MODEL_PHONECODE) {
            if (!isEtPhone2Right()) {
                ToastUtil.showBottomError(this, "手机号格式错误")
                return false
            } else if (!isGetVCode) {
                ToastUtil.showBottomError(this, "请先获取验证码")
                return false
            }
        }
        if (TextUtils.isEmpty(et_code?.text.toString())) {
            ToastUtil.showBottomError(this, et_code?.hint.toString())
            return false
        }
        return true
    }

    override fun getUmengPageName(): String = "登录页"
}
