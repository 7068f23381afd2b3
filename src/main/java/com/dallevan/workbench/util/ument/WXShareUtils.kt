package com.dallevan.workbench.util.ument

import android.content.Intent
import com.dallevan.workbench.app.App
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * WeCom / WeChat jumps that go outside the Umeng share panel.
 */
object WXShareUtils {
    private const val WEWORK_PACKAGE = "com.tencent.wework"

    /**
     * Shares plain text to WeCom through the system share sheet.
     */
    fun sendSystem2(text: String) {
        val context = App.cxt ?: return
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
            .setPackage(WEWORK_PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show(context, "请先安装企业微信！")
        }
    }

    /**
     * Opens a WeChat mini program (its original id and page path) through App.wxApi.
     */
    fun toLaunchMini(userName: String, path: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        App.wxApi?.sendReq(req)
    }

    /**
     * Starts the app with that package name, if it is installed.
     */
    fun openWeChatWork(packageName: String) {
        val context = App.cxt ?: return
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            ToastUtil.show(context, "未安装该应用！")
            return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
