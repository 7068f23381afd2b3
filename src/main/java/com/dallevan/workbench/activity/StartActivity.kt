/*
 * Launch screen. It copies launch parameters into static fields on App and then decides where to
 * go. Values come from the query parameters url, smsCode, type and wxUrlParam on the launching
 * URI, and from the "umMessage" extra. If the service agreement was accepted earlier, then after
 * 500 ms it opens IndexActicity the first time a given app version runs, and otherwise opens
 * MainActivity or LoginActivity depending on login state. If it was not accepted, a ServiceDialog
 * either closes the app or stores acceptance, initialises the SDKs and opens IndexActicity.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.dialog.OnDialogClickCallBack
import com.dallevan.workbench.dialog.ServiceDialog
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.MemberManager
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.CommonAppConfig
import com.hw.common.utils.SpUtil

/**
 * Description:启动页
 */
class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Only non-empty values overwrite the App field, so a missing parameter leaves any earlier
        // value in place. The same rule applies to the three parameters and the extra below.
        var notifiUrl :String?=intent.data?.getQueryParameter("url")
        if (notifiUrl != null && notifiUrl.isNotEmpty()) {
            App.shareUrl = notifiUrl
        }

        var smsCode :String? = intent.data?.getQueryParameter("smsCode")
        if (smsCode != null && smsCode.isNotEmpty()) {
            App.smsCode = smsCode
        }

        var type :String? = intent.data?.getQueryParameter("type")
        if (type != null && type.isNotEmpty()) {
            App.codeType = type
        }

        var wxUrlParam :String? = intent.data?.getQueryParameter("wxUrlParam")
        if (wxUrlParam != null && wxUrlParam.isNotEmpty()) {
            App.wxUrlParam = wxUrlParam
        }

        val notifiUrl1: String? = intent.getStringExtra("umMessage")
        if (notifiUrl1 != null && notifiUrl1.isNotEmpty()) {
            App.notifiUrl = notifiUrl1
        }
        ImmersionBar.with(this).init()
        // This flag is written only when the user accepts the ServiceDialog.
        if (SpUtil.getInstance().getBooleanValue("KEY_SAVE_AGREE_SERVICE")) {
            Handler(mainLooper).postDelayed({
                // The key includes the version string, for example "KEY_SAVE_ISSHOW_INDEX"
                // followed by "1.0", so a different version reads a different key.
                if (SpUtil.getInstance()
                        .getBooleanValue("KEY_SAVE_ISSHOW_INDEX" + CommonAppConfig.getInstance().
                        getVersion())
                ) {
                    // The `!!` throws if the MemberManager instance is null.
                    if (MemberManager.instane!!.isLogin()) {
                        startActivity(Intent(this, MainActivity::class.java))
                    } else {
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                } else {
                    // The flag is set before IndexActicity opens, so the next launch on the same
                    // version goes straight to the login check.
                    SpUtil.getInstance()
                        .setBooleanValue(
                            "KEY_SAVE_ISSHOW_INDEX" + CommonAppConfig.getInstance()
                                .getVersion(), true
                        )
                    startActivity(Intent(this, IndexActicity::class.java))
                }
                // Finishing after either start removes the launch screen from the back stack.
                finish()
            }, 500)
        } else {
            ServiceDialog(this, object : OnDialogClickCallBack {
                override fun onDialogClickCancel() {
                    finish()
                }

                override fun onDialogClickSure() {
                    // Both flags are written on acceptance, so the next launch skips the dialog
                    // and the index page and goes straight to MainActivity or LoginActivity.
                    SpUtil.getInstance().setBooleanValue("KEY_SAVE_AGREE_SERVICE", true)
                    SpUtil.getInstance()
                        .setBooleanValue(
                            "KEY_SAVE_ISSHOW_INDEX" + CommonAppConfig.getInstance()
                                .getVersion(),
                            true
                        )
                    // On this path the SDKs are initialised only after the user accepts. If
                    // App.cxt is null, the safe calls skip initialisation without an error.
                    App.cxt?.initUment()
                    App.cxt?.initBaiduMapSdk()
                    App.cxt?.initDouYin()
                    startActivity(Intent(this@StartActivity, IndexActicity::class.java))
                    finish()
                }
            }).show()
        }
    }

}
