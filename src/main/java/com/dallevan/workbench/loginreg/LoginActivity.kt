package com.dallevan.workbench.loginreg

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.bean.wx.AliyunPhoneBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.dialog.AgreeDialog
import com.dallevan.workbench.dialog.OnDialogClickCallBack
import com.dallevan.workbench.loginreg.one.OtherLoginActivity
import com.dallevan.workbench.loginreg.one.QuickLoginActivity
import com.dallevan.workbench.loginreg.one.config.BaseUIConfig
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.ument.LoginUtils
import com.google.gson.Gson
import com.hw.common.utils.toastUtils.ToastUtil
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.HashMap

/**
 * 登录：账号密码、短信验证码（先过滑块）、本机号码一键登录、微信登录，以及加入企业。
 * The account/SMS form, the code panel and the login's ending are OtherLoginActivity's; here the
 * form sends the plain logins instead of the WeChat one. Any action that logs in waits for the
 * agreement check; AgreeDialog asks for it when unticked.
 */
class LoginActivity : OtherLoginActivity() {

    private var im_agree: ImageView? = null
    private var checkInitPwd = false //密码登录才检查初始密码
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        super.initView()
        // A password change forced by an earlier login ends here, so its token is dropped.
        App.temporaryToken = ""
        App.temporaryId = ""
        im_agree = findViewById(R.id.im_agree)
        for (id in intArrayOf(R.id.ll_read, R.id.im_agree, R.id.tv_read, R.id.tv_fwxy, R.id.tv_yszc, R.id.tv_onekey,
            R.id.tv_wx, R.id.tv_invite)) {
            findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_read, R.id.im_agree, R.id.tv_read -> {
                im_agree?.let { it.isSelected = !it.isSelected }
            }

            R.id.tv_fwxy -> WebActivity.forward(mCxt, "", HostManager.h5Host + "/login/ServiceAgreement")

            R.id.tv_yszc -> WebActivity.forward(mCxt, "", HostManager.h5Host + "/login/PrivacyPolicy")

            // The code is sent, and the password login made, only once the agreements are accepted.
            R.id.tv_login, R.id.tv_getcode -> if (v?.isActivated == true) afterAgree { super.onClick(v) }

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

            else -> super.onClick(v)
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

    /**
     * tv_login (vcode "") sends the password login, the six-box code input the SMS login.
     */
    override fun wxLogin(vcode: String) {
        checkInitPwd = vcode.isEmpty()
        val params: MutableMap<String, Any?> = HashMap()
        params["deviceInfoReq"] = deviceInfo()
        val api = RetrofitClient.getInstance()!!.sysApi!!
        if (checkInitPwd) {
            params["mobile"] = et_phone?.text.toString().trim()
            params["password"] = et_code?.text.toString()
            login(api.accountLogin(RequestBodyUtil.getRequestBody2(params)))
        } else {
            params["mobile"] = et_phone2?.text.toString().trim()
            params["verifyCode"] = vcode
            login(api.phoneLogin(RequestBodyUtil.getRequestBody2(params)))
        }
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
                        // The token serves once: the auth page closes and the reply shows here.
                        mPhoneNumberAuthHelper?.quitLoginPage()
                        checkInitPwd = false
                        val params: MutableMap<String, Any?> = HashMap()
                        params["aliyunAccessToken"] = Gson().fromJson(ret, AliyunPhoneBean::class.java).token
                        params["deviceInfoReq"] = deviceInfo()
                        login(RetrofitClient.getInstance()!!.sysApi!!.aliGetMobileLogin(RequestBodyUtil.getRequestBody2(params)))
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
     * 初始密码：after a password login with the initial password, the login's token and id are only
     * lent to the password change (RetrofitClient sends App.temporaryToken, ChangePhoneActivity
     * reads App.temporaryId), which ends in a new login here.
     */
    override fun LoginSuccess(jsonstring: String) {
        val bean: LoginBean? = Gson().fromJson(jsonstring, LoginBean::class.java)
        if (!checkInitPwd || bean?.isInitPwd != "1") {
            super.LoginSuccess(jsonstring)
            return
        }
        App.temporaryToken = bean.token ?: ""
        App.temporaryId = bean.id ?: ""
        ToastUtil.show(mCxt, "首次登录请修改初始密码")
        startActivity(Intent(mCxt, ChangePhoneActivity::class.java).putExtra("isChange", true))
    }

    override fun onDestroy() {
        super.onDestroy()
        mPhoneNumberAuthHelper?.quitLoginPage()
    }
}
