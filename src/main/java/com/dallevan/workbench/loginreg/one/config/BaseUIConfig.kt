package com.dallevan.workbench.loginreg.one.config

import android.app.Activity
import android.content.pm.ActivityInfo
import com.dallevan.workbench.manager.HostManager
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * Look of the one-key login (number authorisation) page: its title, button text and the two
 * agreements the user accepts on it. The app has one UI type, 0x001 (full-screen portrait), and
 * its screens are portrait only.
 */
class BaseUIConfig private constructor(private val mAuthHelper: PhoneNumberAuthHelper?) {

    companion object {
        fun init(type: Int, activity: Activity, authHelper: PhoneNumberAuthHelper?): BaseUIConfig =
            BaseUIConfig(authHelper)
    }

    fun configAuthPage() {
        mAuthHelper?.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setNavText("本机号码一键登录")
                .setLogBtnText("本机号码一键登录")
                .setAppPrivacyOne("《用户服务协议》", HostManager.h5Host + "/login/ServiceAgreement")
                .setAppPrivacyTwo("《隐私政策》", HostManager.h5Host + "/login/PrivacyPolicy")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .create()
        )
    }
}
