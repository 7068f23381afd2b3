package com.dallevan.workbench.loginreg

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
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.bean.wx.AliyunPhoneBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.dialog.AgreeDialog
import com.dallevan.workbench.dialog.OnDialogClickCallBack
import com.dallevan.workbench.loginreg.one.QuickLoginActivity
import com.dallevan.workbench.loginreg.one.config.BaseUIConfig
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCode3Utils
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.util.ument.LoginUtils
import com.dallevan.workbench.view.MyGjySerialnumberLayout2
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * 登录：账号密码、短信验证码（先过滑块）、本机号码一键登录、微信登录，以及加入企业。
 * Any action that logs in waits for the agreement check; AgreeDialog asks for it when unticked.
 */
class LoginActivity : BaseBinderActivity(), View.OnClickListener {

    /**
     * Chooses which login tv_login/the code input send and what tv_authcodelogin toggles to.
     */
    companion object {
        private const val LOGIN_MODEL_ACCOUNT = 1
        private const val LOGIN_MODEL_PHONECODE = 2
    }

    private var tv_forget: TextView? = null
    private var tv_login: TextView? = null
    private var tv_getcode: TextView? = null
    private var et_phone: EditText? = null
    private var et_phone2: EditText? = null
    private var et_code: EditText? = null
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
    private var tv_1: TextView? = null
    private var verification_code: MyGjySerialnumberLayout2? = null
    private var tv_2: TextView? = null
    private var im_agree: ImageView? = null
    private var loginModel = LOGIN_MODEL_ACCOUNT
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        // A password change forced by an earlier login ends here, so its token is dropped.
        App.temporaryToken = ""
        App.temporaryId = ""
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
        tv_1 = findViewById(R.id.tv_1)
        verification_code = findViewById(R.id.verification_code)
        tv_2 = findViewById(R.id.tv_2)
        im_agree = findViewById(R.id.im_agree)
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Each clear icon shows only while its field has text.
                im_close?.visibility = if (TextUtils.isEmpty(et_code?.text.toString()) || loginModel != LOGIN_MODEL_ACCOUNT) View.GONE else View.VISIBLE
                im_close1?.visibility = if (TextUtils.isEmpty(et_phone?.text.toString())) View.GONE else View.VISIBLE
                im_close2?.visibility = if (TextUtils.isEmpty(et_phone2?.text.toString())) View.GONE else View.VISIBLE
                setState()
            }

            override fun afterTextChanged(p0: Editable?) {}
        }
        et_code?.addTextChangedListener(watcher)
        et_phone?.addTextChangedListener(watcher)
        et_phone2?.addTextChangedListener(watcher)
        for (id in intArrayOf(
            R.id.tv_getcode, R.id.im_seecode, R.id.im_close, R.id.im_close1, R.id.im_close2,
            R.id.tv_forget, R.id.tv_login, R.id.tv_authcodelogin, R.id.tv_2, R.id.ll_read,
            R.id.im_agree, R.id.tv_read, R.id.tv_fwxy, R.id.tv_yszc, R.id.tv_onekey, R.id.tv_wx,
            R.id.tv_invite
        )) {
            findViewById<View>(id)?.setOnClickListener(this)
        }
        // Six digits send the SMS login at once.
        verification_code?.setOnInputListener {
            MLog.v("code", it)
            if (it.length >= 6) {
                phoneLogin(it)
            }
        }
    }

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

    private fun setPhoneCodeLoginModel() {
        et_code?.setText("")
        tv_getcode?.visibility = View.VISIBLE
        tv_login?.visibility = View.GONE
        loginModel = LOGIN_MODEL_PHONECODE
        tv_authcodelogin?.text = "账号密码登录"
        im_close?.visibility = View.GONE
        im_seecode?.visibility = View.GONE
        ll_1?.visibility = View.GONE
        ll_2?.visibility = View.GONE
        ll_3?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_read, R.id.im_agree, R.id.tv_read -> {
                im_agree?.let { it.isSelected = !it.isSelected }
            }

            R.id.tv_fwxy -> WebActivity.forward(mCxt, "", HostManager.h5Host + "/login/ServiceAgreement")

            R.id.tv_yszc -> WebActivity.forward(mCxt, "", HostManager.h5Host + "/login/PrivacyPolicy")

            R.id.tv_login -> {
                if (tv_login?.isActivated == true && isContentRight()) {
                    afterAgree { accountLogin() }
                }
            }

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
                if (im_seecode?.isSelected != true) {
                    im_seecode?.setImageResource(R.drawable.eye)
                    et_code?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    im_seecode?.setImageResource(R.drawable.eye_closed)
                    et_code?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_code?.setSelection(et_code?.text.toString().length)
                im_seecode?.isSelected = !(im_seecode?.isSelected ?: false)
            }

            R.id.tv_forget -> startActivity(Intent(this, ForgotPasswordActivity::class.java))

            R.id.tv_getcode -> {
                if (tv_getcode?.isActivated == true && isEtPhone2Right()) {
                    afterAgree {
                        tv_1?.text = "（+86）" + et_phone2?.text
                        // The slider first; a passed slider sends the code and shows ll_hou.
                        AuthCode3Utils(this, et_phone2?.text.toString().trim(), AuthCode3Utils.AUTH_MODE_LOGIN).showAuthDialog()
                    }
                }
            }

            // Resend: clears the typed digits and asks for a code for the same number again.
            R.id.tv_2 -> {
                verification_code?.updateView()
                AuthCode3Utils(this, et_phone2?.text.toString().trim(), AuthCode3Utils.AUTH_MODE_LOGIN).showAuthDialog()
            }

            R.id.tv_onekey -> afterAgree { oneKeyLogin() }

            // WeChat: the authorised user goes on to QuickLoginActivity, which finds the phone
            // number by one-key login or, failing that, by OtherLoginActivity.
            R.id.tv_wx -> afterAgree {
                LoginUtils.wxLogin(this, object : LoginUtils.WXInfo {
                    override fun info(data: Map<String, String>) {
                        GaniConstants.wxInfoMap = data
                        startActivity(Intent(this@LoginActivity, QuickLoginActivity::class.java))
                    }
                })
            }

            R.id.tv_invite -> startActivity(Intent(this, InviteActivity::class.java))
        }
    }

    /**
     * While the code panel is shown, back returns to the first panel.
     */
    override fun onBackPressed() {
        if (ll_hou?.visibility == View.VISIBLE) {
            ll_qian?.visibility = View.VISIBLE
            ll_hou?.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs action at once when the agreements are ticked; otherwise AgreeDialog asks, and agreeing
     * ticks them and runs it.
     */
    private fun afterAgree(action: () -> Unit) {
        if (im_agree?.isSelected == true) {
            action()
            return
        }
        AgreeDialog(this, object : OnDialogClickCallBack {
            override fun onDialogClickSure() {
                im_agree?.isSelected = true
                action()
            }

            override fun onDialogClickCancel() {
            }
        }).show()
    }

    private fun accountLogin() {
        val params: MutableMap<String, Any?> = HashMap()
        params["mobile"] = et_phone?.text.toString().trim()
        params["password"] = et_code?.text.toString()
        params["deviceInfoReq"] = deviceInfo()
        login(
            RetrofitClient.getInstance()!!.sysApi!!.accountLogin(RequestBodyUtil.getRequestBody2(params)),
            et_phone?.text.toString().trim(), true
        )
    }

    private fun phoneLogin(vcode: String) {
        val params: MutableMap<String, Any?> = HashMap()
        params["mobile"] = et_phone2?.text.toString().trim()
        params["verifyCode"] = vcode
        params["deviceInfoReq"] = deviceInfo()
        login(
            RetrofitClient.getInstance()!!.sysApi!!.phoneLogin(RequestBodyUtil.getRequestBody2(params)),
            et_phone2?.text.toString().trim(), false
        )
    }

    /**
     * 本机号码一键登录：the auth page hands back a token, which the server turns into the number's
     * login.
     */
    private fun oneKeyLogin() {
        val tokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                MLog.v("onTokenSuccess：" + ret)
                try {
                    // 600000: the token is here; other codes (page shown, ...) only wait.
                    if ("600000" == TokenRet.fromJson(ret).code) {
                        mPhoneNumberAuthHelper?.setAuthListener(null)
                        val params: MutableMap<String, Any?> = HashMap()
                        params["aliyunAccessToken"] = Gson().fromJson(ret, AliyunPhoneBean::class.java).token
                        params["deviceInfoReq"] = deviceInfo()
                        login(
                            RetrofitClient.getInstance()!!.sysApi!!.aliGetMobileLogin(RequestBodyUtil.getRequestBody2(params)),
                            "", false
                        )
                    }
                } catch (e: Exception) {
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(ret: String) {
                MLog.v("获取token失败：" + ret)
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    // 700000: the user closed the page; anything else failed.
                    if ("700000" != TokenRet.fromJson(ret)?.code) {
                        ToastUtil.show(this@LoginActivity, "一键登录失败，请使用其他方式登录")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mPhoneNumberAuthHelper?.quitLoginPage()
                mPhoneNumberAuthHelper?.setAuthListener(null)
            }
        }
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, tokenResultListener)
        mPhoneNumberAuthHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        BaseUIConfig.init(0x001, this, mPhoneNumberAuthHelper).configAuthPage()
        mPhoneNumberAuthHelper?.getLoginToken(this, 5000)
    }

    /**
     * Sends one of the three logins. Codes 18 and 20 (awaiting approval) and 19 (rejected) open
     * their screens whether they come as success or failure; a failure otherwise shows the
     * server's message and the user stays here.
     */
    private fun login(observable: Observable<BaseObjectBean<JsonObject>>, mobile: String, checkInitPwd: Boolean) {
        showLoadingDialog()
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<JsonObject>() {
                override fun onSuccees(beanObject: BaseObjectBean<JsonObject>) {
                    disMissLoadingDialog()
                    mPhoneNumberAuthHelper?.quitLoginPage()
                    if (beanObject.code == 18 || beanObject.code == 20) {
                        startActivity(Intent(mCxt, WattingApplyActivity::class.java))
                    } else if (beanObject.code == 19) {//申请错误
                        ApplyErrorActivity.forward(mCxt, mobile)
                    } else {
                        val bean: LoginBean? = Gson().fromJson(beanObject.data.toString(), LoginBean::class.java)
                        if (checkInitPwd && bean?.isInitPwd == "1") {
                            changeInitPwd(bean)
                        } else {
                            LoginSuccess(beanObject.data.toString())
                        }
                    }
                }

                override fun onSuccees(msg: String) {}

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("login", e?.message)
                    disMissLoadingDialog()
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    ToastUtil.tnn(mCxt)
                }

                override fun onFailure(beanObject: BaseObjectBean<JsonObject>) {
                    MLog.v("login", beanObject)
                    disMissLoadingDialog()
                    mPhoneNumberAuthHelper?.hideLoginLoading()
                    ToastUtil.showAtCenter(mCxt, beanObject.msg)
                    if (beanObject.code == 18 || beanObject.code == 20) {
                        startActivity(Intent(mCxt, WattingApplyActivity::class.java))
                    }
                    if (beanObject.code == 19) {//申请错误
                        ApplyErrorActivity.forward(mCxt, mobile)
                    }
                }
            })
    }

    /**
     * 初始密码：the login's token and id are only lent to the password change (RetrofitClient
     * sends App.temporaryToken, ChangePhoneActivity reads App.temporaryId), which ends in a new
     * login here.
     */
    private fun changeInitPwd(bean: LoginBean) {
        App.temporaryToken = bean.token ?: ""
        App.temporaryId = bean.id ?: ""
        ToastUtil.show(mCxt, "首次登录请修改初始密码")
        startActivity(Intent(mCxt, ChangePhoneActivity::class.java).putExtra("isChange", true))
    }

    /**
     * Same ending as OtherLoginActivity's login: the login is saved with the first role; one role
     * refreshes the token and opens MainActivity, several open RuleSelectActivity.
     */
    private fun LoginSuccess(jsonstring: String) {
        val bean = Gson().fromJson(jsonstring, LoginBean::class.java)
        if (bean == null || bean.orgList.isNullOrEmpty()) {
            //无匹配角色
            ToastUtil.showBottomError(mCxt, "无匹配角色，请联系管理员")
            return
        }
        MemberManager.instane!!.login(bean, jsonstring)
        val selectRule = bean.orgList!![0]
        MemberManager.instane!!.selectEdRule(selectRule)
        //重启拍照压缩线程
        App.cxt?.initCameraVideo()
        if (bean.orgList?.size != 1) {
            startActivity(Intent(this, RuleSelectActivity::class.java))
            finish()
            return
        }

        //自动登录
        val param: MutableMap<String, Any?> = HashMap()
        param["channelId"] = selectRule.channelId
        param["channelName"] = selectRule.channelName
        param["companyId"] = selectRule.companyId//公司主键
        param["companyName"] = selectRule.companyName//公司名称
        param["functionType"] = selectRule.roleType//功能入口类型
        param["hierarchy"] = selectRule.hierarchy//角色级别
        param["roleId"] = selectRule.roleId//角色主键
        if (selectRule.shop?.id?.isNotEmpty() == true) {
            param["shopId"] = selectRule.shop?.id //门店id
            param["shopName"] = selectRule.shop?.name //门店名称
        }
        RetrofitClient.getInstance()!!.sysApi!!
            .refreshToken(RequestBodyUtil.getRequestBody(param))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<JsonObject>() {
                override fun onSuccees(beanObject: BaseObjectBean<JsonObject>) {
                    if (beanObject.data != null) {
                        //保存刷新后的登录信息到本地，并跳转到主页
                        val loginBean0: LoginBean = Gson().fromJson(beanObject.data.toString(), LoginBean::class.java)
                        MemberManager.instane!!.login(loginBean0, beanObject.data.toString())
                        MemberManager.instane!!.setHeadquarters()
                        val intent = Intent(mCxt, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        if (bean.firstLoginFlag == 0 && selectRule.roleType == "8") {//账号首次登陆标志 0 是 1 否
                            intent.putExtra("firstLoginFlag", true)
                        }
                        startActivity(intent)
                    }
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    ToastUtil.tnn(mCxt)
                }

                override fun onFailure(beanObject: BaseObjectBean<JsonObject>) {
                    ToastUtil.showAtCenter(mCxt, beanObject.msg)
                }

                override fun onSuccees(obj: String) {}
            })
    }

    private fun deviceInfo(): MutableMap<String, Any?> {
        val params: MutableMap<String, Any?> = HashMap()
        params["platform"] = "2" //1为IOS 2为安卓
        params["longitude"] = MMKV.defaultMMKV().decodeDouble("KEY_LONGITUDE")
        params["latitude"] = MMKV.defaultMMKV().decodeDouble("KEY_LATITUDE")
        params["terminalVersion"] = DevicesInfo.getDeviceAndroidVersion()//系统版本
        params["appVersion"] = DevicesInfo.getVerName(this)//app版本
        params["deviceName"] = DevicesInfo.getDeviceModel()//设备型号
        params["os"] = DevicesInfo.getDeviceBrand() + " " + DevicesInfo.getDeviceAndroidVersion()//操作系统
        return params
    }

    private fun setState() {
        tv_login?.isActivated = et_code?.text.toString().isNotEmpty() && et_phone?.text.toString().isNotEmpty()//登陆按钮点亮
        tv_getcode?.isActivated = et_phone2?.text.toString().isNotEmpty()
    }

    private fun isEtPhone2Right(): Boolean {
        if (!StrUtils.isMobile(et_phone2?.text.toString())) {
            ToastUtil.showBottomError(mCxt, "请输入正确的手机号码")
            return false
        }
        return true
    }

    private fun isContentRight(): Boolean {
        if (TextUtils.isEmpty(et_phone?.text.toString())) {
            ToastUtil.showBottomError(this, et_phone?.hint.toString())
            return false
        } else if (!StrUtils.isMobile(et_phone?.text.toString())) {
            ToastUtil.showBottomError(this, "手机号格式错误")
            return false
        }
        if (TextUtils.isEmpty(et_code?.text.toString())) {
            ToastUtil.showBottomError(this, et_code?.hint.toString())
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        mPhoneNumberAuthHelper?.quitLoginPage()
    }

    override fun getUmengPageName(): String = "登录页"
}
