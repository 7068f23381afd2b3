/*
 * Gives two ways to reach the web application page with an invite code: typing the code into
 * InviteDialog, or scanning a QR code with the HMS scanner. The scan path is split into steps that
 * must run in order. A click on ll_2 asks for storage and camera permissions. Only if all are
 * granted does it start the scanner with request code 5555. onActivityResult then receives the
 * scan under that same code. Only a link that passes isInviteUrl is rewritten onto the H5 host and
 * opened through WebUtils.toWeb; anything else shows a toast.
 */
package com.dallevan.workbench.loginreg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.dialog.InviteDialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.web.WebUtils
import com.gyf.immersionbar.ImmersionBar
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX

class InviteActivity : BaseBinderActivity(),View.OnClickListener {


    private var iv_back: ImageView? = null

    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getUmengPageName(): String {
        return "邀请加入"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite
    }

    override fun initView() {
        iv_back=findViewById(R.id.iv_back)
        ll_1=findViewById(R.id.ll_1)
        ll_2=findViewById(R.id.ll_2)

        // Switches the status bar to dark text and icons through ImmersionBar; init() is what
        // applies the setting.
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        iv_back?.setOnClickListener(this)
        ll_1?.setOnClickListener(this)
        ll_2?.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_back->{
                finish()
            }
            R.id.ll_1->{
                // The dialog hands back the entered code through setCode, and that code goes into
                // the inviteeCode query parameter exactly as received, without URL encoding.
                var inviteDialog: InviteDialog = InviteDialog(this,
                    object : InviteDialog.InviteListener {
                        override fun setCode(code: String) {
                            var url =
                                "${HostManager.getH5Host()}/login/apply?isHiddenNav=1&isBackDark=1&inviteeCode=${code}"
                            WebUtils.toWeb(
                                this@InviteActivity,
                                url,
                                true
                            )
                        }
                    }
                )
                inviteDialog.show()
            }
            R.id.ll_2->{
                // The loading dialog is shown before the permission request and dismissed at the
                // start of the request callback, whether or not the permissions were granted.
                DialogUtils.showMyDialog(this, 5)
                // Storage permissions from PermissionUtils.getExternal() are requested together
                // with the camera, so a denial of any one of them blocks the scan.
                PermissionX.init(this)
                    .permissions(*PermissionUtils.getExternal(), "android.permission.CAMERA")
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(deniedList,"需要申请相机权限","同意","拒绝")
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(deniedList,"您需要到设置开启权限","确定","拒绝")
                    }.request { allGranted, grantedList, deniedList ->
                        DialogUtils.dismissMyDialong()
                        // If any permission is denied, the callback only closes the loading dialog
                        // and the scanner never opens.
                        if (allGranted){

                            val options =
                                HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create()
                            // 5555 must match the branch in onActivityResult, or the scan result
                            // is never read.
                            ScanUtil.startScan(this@InviteActivity, 5555, options)
                        }
                    }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan that returns no Intent ends here, and resultCode is not checked at all.
        if (data==null) return
        when(requestCode){
            5555->{
                // If the Intent lacks this extra, hmsScan is null, the let block is skipped and no
                // toast appears.
                var hmsScan:HmsScan ? =data.getParcelableExtra<HmsScan>("SCAN_RESULT")
                hmsScan?.let {
                    var urlResult:String =it.originalValue

                    if (isInviteUrl(urlResult)){//如果是我们的加入码
                        // Swaps the base URL for the H5 host plus a slash, matching case exactly;
                        // if the base URL does not appear in the scanned text, the link is opened
                        // unchanged.
                        var result:String=urlResult.replace(HostManager.getBaseUrl(),HostManager.getH5Host()+"/",false)
                        // Appending with "&" is sound because isInviteUrl already required an
                        // inviteeCode query parameter, so the link always has a "?" query part.
                        WebUtils.toWeb(this,
                            "${result}&isHiddenNav=1&isBackDark=1",
                            true
                        )
                    }else{
                        ToastUtil.show(this,"请扫描正确的二维码！")
                    }
                }
            }
        }

    }

    private fun isInviteUrl(value: String): Boolean {
        val uri = Uri.parse(value)
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("https", true) && !scheme.equals("http", true)) return false
        val host = uri.host ?: return false
        if (!host.equals("invite.example", true) && !host.endsWith(".invite.example", true)) return false
        return uri.isHierarchical && uri.getQueryParameter("inviteeCode") != null
    }
}
