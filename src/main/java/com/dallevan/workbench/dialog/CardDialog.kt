/*
 * Shows a poster card with the logged-in member's name, role, company, avatar and a QR code, and
 * can save that card to the gallery. Tapping tv_4 closes the dialog and asks for storage
 * permission through PermissionX. Only when every permission is granted is ll_1 rendered to a
 * bitmap, written as a PNG, inserted into MediaStore and announced with a media-scan broadcast.
 * Tapping iv_3 just closes the dialog, and both taps call StatisticsUtils.update() first.
 */
package com.dallevan.workbench.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dallevan.workbench.R
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.hw.common.base.BaseDialog
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 *  保存海报到本地
 */
class CardDialog(var mActivity: FragmentActivity, var url: String?) : BaseDialog(mActivity,1),
    View.OnClickListener {
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var ll_1: LinearLayout? = null

    private var tv_1: TextView? = null
    private var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null
    /**
     * Holds the last rendered poster, which saveWaterMask sets and passes straight on to
     * saveBitmap.
     */
    private var waterBitmap: Bitmap? = null

    /**
     * initView, called from BaseDialog's constructor, has found the views by now (a null
     * initializer above does not reset them). The safe calls skip any view that is still null
     * here. When url is null or empty, the member's popularize QR code is loaded instead.
     */
    init {
        // The !! throws if MemberManager has no instance. A missing login bean or name falls back
        // to an empty string, and the role and company lines below work the same way.
        tv_1?.text = MemberManager.getInstane()!!.loginBean?.name ?: ""
        tv_2?.text = MemberManager.getInstane()!!.selectRule?.roleName ?: ""
        tv_3?.text = MemberManager.getInstane()!!.loginBean?.companyNickname ?: ""
        ImageLoader.loadAvatarImage(mActivity, if (url.isNullOrEmpty()) MemberManager.getInstane()!!.loginBean?.popularizeQrcode else url  , iv_1)
        ImageLoader.loadAvatarImage(mActivity, MemberManager.getInstane()!!.loginBean?.avatar, iv_2)
        window?.setBackgroundDrawableResource(android.R.color.transparent) //设置dialog背景为透明
        setCancelable(false)//外部触摸dialog无效,返回键无效
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_layout_card
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_3 -> {
                StatisticsUtils.update()
                dismiss()
            }
            R.id.tv_4 -> {
                StatisticsUtils.update()
                dismiss()
                getPer()
            }
        }
    }

    /**
     * 申请权限
     */
    private fun getPer() {
        // This loading dialog stays up during the whole permission flow and is closed in the
        // request callback, whatever the result.
        DialogUtils.showMyDialog(mActivity,1)
        PermissionX.init(mActivity)
            .permissions(*PermissionUtils.external)
            .onExplainRequestReason { scope, deniedList ->
                val message = "需要申请存储权限"
                scope.showRequestReasonDialog(deniedList, message, "同意", "拒绝")
            }
            .onForwardToSettings { scope, deniedList ->
                val message = "您需要到设置开启权限"
                scope.showForwardToSettingsDialog(deniedList, message, "确定", "拒绝")
            }
            .request { allGranted, grantedList, deniedList ->
                DialogUtils.dismissMyDialong()
                // If any permission is denied, nothing is saved and no message is shown here.
                if (allGranted) {
                    saveWaterMask()
                }
            }
    }

    private fun saveWaterMask() {
        // The poster background is set just before capture so that the rendered bitmap includes
        // it; the !! throws if ll_1 was not found in initView.
        ll_1!!.setBackgroundResource(com.dallevan.workbench.R.drawable.haibaobeijing)
        waterBitmap = WaterMaskUtil.saveViewAsBitmap(ll_1!!)
        saveBitmap(mActivity,waterBitmap)
    }

    private fun saveBitmap(activity:Context,bitmap: Bitmap?) {
        // A null bitmap writes nothing and shows no toast.
        if(bitmap == null) {return}
        //文件名为时间
        val root = System.currentTimeMillis().toString() + "code.png"
        //生成路径
        val path: String =
            activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + root
        // The name joins the current time in milliseconds with "code.png", so each save creates a
        // new file in the app's external Pictures directory.
        val file = File(path)
        try {
            // use closes the stream even if compress throws, and because PNG is lossless the
            // quality value 50 has no effect.
            FileOutputStream(file).use { fos ->
                bitmap?.compress(Bitmap.CompressFormat.PNG, 50, fos)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // A failed write returns before the gallery insert and the broadcast, so no toast
            // appears.
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

//把文件插入到系统图库
        try {
            // This copies the written file into the system image store under the same name; the
            // toast below appears only when this call does not throw.
            MediaStore.Images.Media.insertImage(
                activity.contentResolver,
                file.absolutePath, root, null
            )
            ToastUtil.show(activity,"已保存至相册")
        } catch (e: FileNotFoundException) {
            // After a FileNotFoundException here, the scan broadcast below is still sent.
            e.printStackTrace()
        }
        //保存图片后发送广播通知更新数据库
        activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(file.path))
            )
        )
    }


    /**
     * Only iv_3 and tv_4 get this dialog as their click listener, matching the two ids handled in
     * onClick.
     */
    override fun initView() {
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        iv_3 = findViewById(R.id.iv_3)
        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        tv_3 = findViewById(R.id.tv_3)
        tv_4 = findViewById(R.id.tv_4)
        ll_1 = findViewById(R.id.ll_1)
        iv_3?.setOnClickListener(this)
        tv_4?.setOnClickListener(this)
    }

}
