/*
 * Shares a registration link to WeChat through Umeng's ShareAction, filled from the current
 * member's login data. The ll_wechat click runs shareRZ and the ll_ewm click runs shareWG. Both
 * read MemberManager.getInstane() with !!, so a null manager throws. Both build an H5 URL from the
 * member fields and wrap it in a UMWeb with a title, a description and the launcher icon as
 * thumbnail. The inviteeCode read from the launching Intent is used only by shareRZ.
 */
package com.dallevan.workbench.loginreg

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.StrUtils
import com.hw.common.utils.toastUtils.ToastUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.net.URLEncoder

/**
 * 邀请入驻
 */
class ShareRegActivity : BaseTitleActivity(), View.OnClickListener {

    override fun getUmengPageName(): String {
        return "邀请入驻"
    }

    override fun getTitleStr(): String {
        return "邀请入驻"
    }

    private var ll_wechat: LinearLayout? = null
    private var ll_ewm: LinearLayout? = null
    private var ll_msg: LinearLayout? = null

    /**
     * Set once in onCreate; the elvis fallback writes an empty inviteeCode into the link rather
     * than the text "null".
     */
    private var inviteeCode = ""

    override fun onFinishClick() {

    }

    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {
    }

    override fun getLayoutId(): Int {
        return R.layout.act_sharereg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inviteeCode = intent.getStringExtra("inviteeCode") ?: ""
    }

    override fun initView() {
        super.initView()
        // INVISIBLE hides the right-hand title area but keeps its layout space, so the title does
        // not shift.
        commTitltBar?.ll_right?.visibility= View.INVISIBLE
        ll_wechat = findViewById<LinearLayout?>(R.id.ll_wechat)
        ll_ewm = findViewById<LinearLayout?>(R.id.ll_ewm)
        ll_msg = findViewById<LinearLayout?>(R.id.ll_msg)

        ll_wechat?.setOnClickListener(this)
        ll_ewm?.setOnClickListener(this)
        ll_msg?.setOnClickListener(this)
    }

    /**
     * Only the two branches below act; a click on any other view, ll_msg included, leaves the when
     * without effect.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            //微信分享
            R.id.ll_wechat -> {
                shareRZ()
            }
            //二维码分享
            R.id.ll_ewm -> {
                shareWG()
            }

        }
    }

    /**
     * 微信分享
     * inviterName: 邀请人姓名
     * inviterId：邀请人ID
     * companyName：邀请人公司名称
     * companyId：邀请人公司ID
     */
    fun shareWG() {
        // Only name and companyName are URL-encoded. channelId and companyId go in through their
        // string form, so a missing bean writes "null" for them.
        var loginBean = MemberManager.getInstane()!!.getLoginBean();
        var url: String = "";
        try {
            val name = URLEncoder.encode(loginBean?.name ?: "", "UTF-8")
            val companyName =
                URLEncoder.encode(loginBean?.companyName ?: "", "UTF-8")

            url = HostManager.getH5Host() + "/bricklayer?inviterName=${name}" +
                    "&inviterId=${loginBean?.channelId}" +
                    "&companyName=${companyName}" +
                    "&companyId=${loginBean?.companyId}";
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback link is the bare path with an empty query, so the page opens without
            // inviter data.
            url = HostManager.getH5Host() + "/bricklayer?"
        }


        var web = UMWeb(url)
        web.title = "示例之家，把复杂留给自己，把简单美好留给用户"//标题
        // The login bean is read again here; when it or its name is null, the description falls
        // back to the fixed name.
        web.setDescription("${MemberManager.getInstane()!!.getLoginBean()?.name ?: "示例"}邀请您入驻")//描述
        var thumb =
            UMImage(this, R.mipmap.ic_launcher)
        web.setThumb(thumb) //缩略图

        // onStart and onResult do nothing. Only an error or a cancel gives feedback, as a centred
        // toast.
        ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(web).setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {

                }

                override fun onResult(share_media: SHARE_MEDIA) {
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(this@ShareRegActivity, "分享错误")
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    ToastUtil.showAtCenter(this@ShareRegActivity, "分享已取消")
                }

            }).share()

    }

    /**
     * 分享认证链接
     * name：邀请人名称
     * avatar：头像
     * nickname： 昵称
     * userId：用户Id
     * channelId：渠道id
     * channelName：渠道名称
     * hierarchy：渠道等级
     * companyId：公司Id
     * companyName：公司名称
     *
     * inviteeCode：邀请码
     */
    fun shareRZ() {
        var loginBean = MemberManager.getInstane()!!.getLoginBean()
        // The selected rule supplies the channel, hierarchy and company fields, while the login
        // bean supplies the user's own fields.
        var rule: LoginBean.OrgListBean? = MemberManager.getInstane()!!.getSelectRule()
        var url = ""
        try {
            val name =
                URLEncoder.encode(loginBean?.name ?: "", "UTF-8")
            // The name is encoded; in the other text values only the characters that break a query
            // are escaped. Every value goes in from its string form, so a null bean or selected rule
            // writes "null" into each of its fields.
            url = HostManager.getH5Host() + "/login/apply?name=${name}" +
                    "&avatar=${StrUtils.queryValue(loginBean?.avatar)}" +
                    "&nickname=${StrUtils.queryValue(loginBean?.nickname)}" +
                    "&userId=${loginBean?.id}" +
                    "&channelId=${rule?.channelId}" +
                    "&channelName=${StrUtils.queryValue(rule?.channelName)}" +
                    "&hierarchy=${rule?.hierarchy}" +
                    "&companyName=${StrUtils.queryValue(rule?.companyName)}" +
                    "&companyId=${rule?.companyId}" +
                    "&inviteeCode=${inviteeCode}"
        } catch (e: Exception) {
            e.printStackTrace()
            // As in shareWG, the fallback keeps only the path and drops every parameter,
            // inviteeCode included.
            url = HostManager.getH5Host() + "/login/apply?"
        }


        var web = UMWeb(url)
        web.title = "我们都在示例之家等你，用这个专属链接加入吧"//标题
        web.setDescription("${MemberManager.getInstane()!!.getLoginBean()?.name ?: "示例"}邀请您入驻")//描述
        var thumb =
            UMImage(this, R.mipmap.ic_launcher)
        web.setThumb(thumb) //缩略图

        // This is the same WeChat share flow as shareWG; only the link and the title differ.
        ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(web).setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {

                }

                override fun onResult(share_media: SHARE_MEDIA) {
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(this@ShareRegActivity, "分享错误")
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    ToastUtil.showAtCenter(this@ShareRegActivity, "分享已取消")
                }

            }).share()

    }


}
