/*
 * Shows a settings screen in one of two layouts, chosen by the boolean "isBe" intent extra, which
 * picks the title and which of ll_qian or ll_hou is hidden. Rows open system app settings,
 * ChangePhoneActivity with its "isChange" flag, or DestroyAccountActivity, while tv_wx toggles
 * WeChat binding through a confirm dialog. The WeChat bind state lives in isBindWX and the text of
 * tv_wx: initData loads both from the server, and successful bind or unbind calls overwrite both.
 * Binding runs wxLogin first, then sends the returned profile map to the server.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.wx.BindInfoBean
import com.dallevan.workbench.loginreg.ChangePhoneActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.ument.LoginUtils
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设置
 */
class BeSettingActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * WeChat bind state for the logged-in phone; stays false until initData or bind reports a
     * bound account, and decides whether tapping tv_wx offers bind or unbind.
     */
    private var isBindWX = false
    /**
     * The analytics page name is always the current title, so it follows the isBe mode.
     */
    override fun getUmengPageName(): String {
        return getTitleStr()
    }

    override fun getTitleStr(): String {
        // "通用设置" (general settings) in isBe mode, otherwise "账号与安全" (account and security).
        return if (isBe) "通用设置" else "账号与安全"
    }

    override fun onLeftClick() {
        finish()
    }

    override fun onFinishClick() {
    }

    override fun initView() {
        super.initView()
        // Only one of the two row groups stays visible: ll_hou is hidden in isBe mode, ll_qian
        // otherwise.
        if (isBe) {
            ll_hou.visibility = View.GONE
        } else {
            ll_qian.visibility = View.GONE
        }
        ll_1.setOnClickListener(this)
        ll_2.setOnClickListener(this)
        ll_3.setOnClickListener(this)
        ll_4.setOnClickListener(this)
        ll_5.setOnClickListener(this)
        ll_6.setOnClickListener(this)
        ll_7.setOnClickListener(this)
        tv_wx.setOnClickListener(this)
        // Last login phone saved in MMKV, with an empty-string default when the key is absent.
        var phone = MMKV.defaultMMKV()
            .decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "")
        // 手机号中间四位打码显示
        if (phone.length > 7) {
            val phone1 = phone.substring(0, 3)
            val phone2 = phone.substring(7)
            phone = "$phone1****$phone2"
        }
        tv_1.text = phone
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both rows open the system details page for this app, addressed with a "package:"
            // URI.
            R.id.ll_1, R.id.ll_3 -> {
                val uri = Uri.parse("package:" + DevicesInfo.getBaoming(this))
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                startActivity(intent)
            }
            R.id.ll_2 -> {
                val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                startActivity(intent)
            }
            // ll_4 and ll_5 open the same screen and differ only in the "isChange" extra, false
            // here and true for ll_5.
            R.id.ll_4 -> {
                val intent = Intent(this, ChangePhoneActivity::class.java)
                intent.putExtra("isChange", false)
                startActivity(intent)
            }
            R.id.ll_5 -> {
                val intent = Intent(this, ChangePhoneActivity::class.java)
                intent.putExtra("isChange", true)
                startActivity(intent)
            }
            R.id.tv_wx -> {
                // WeChat actions run only when LLUtils.ll5() returns true; otherwise the tap is
                // ignored. Cancel in either dialog does nothing, and confirm runs unbind or bind.
                if (LLUtils.ll5()) {
                    if (isBindWX) {
                        DialogUtlis.showMessage(this, "是否解除绑定！", "取消", "确定",
                            { _ -> }, { _ ->
                                unbind()
                            })
                    } else {
                        DialogUtlis.showMessage(this, "是否前往微信绑定！", "取消", "确定",
                            { _ -> }, { _ ->
                                bind()
                            })
                    }
                }
            }
            R.id.ll_6 -> {
                MLog.v("账号绑定")
            }
            R.id.ll_7 -> {
                startActivity(Intent(this, DestroyAccountActivity::class.java))
            }
        }
    }

    /**
     * Asks the server to drop the WeChat binding for the logged-in mobile. Every response path
     * closes the loading dialog, and only a success clears isBindWX and resets tv_wx.
     */
    private fun unbind() {
        showLoadingDialog()
        val map = HashMap<String, Any?>()
        // The !! throws if MemberManager has no instance; a missing loginBean sends a null phone.
        map["phone"] = MemberManager.instane!!.loginBean?.mobile
        map["platform"] = 1
        RetrofitClient.instance!!.sysApi!!.authorizedUnbind(RequestBodyUtil.getRequestBody(map))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    disMissLoadingDialog()
                    ToastUtil.show(this@BeSettingActivity, "已解除绑定！")
                    isBindWX = false
                    tv_wx.text = "未绑定"
                }

                override fun onSuccees(msg: String) {
                    MLog.v("xxxxxf")
                    disMissLoadingDialog()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure", e?.message)
                    disMissLoadingDialog()
                }

                override fun onFailure(t: BaseObjectBean<Any>) {
                    MLog.v("onFailure", t)
                    disMissLoadingDialog()
                }
            })
    }


    /**
     * First step of binding: the WeChat login callback hands its profile map to bind(data), which
     * does the server request.
     */
    private fun bind() {
        LoginUtils.wxLogin(this, object : LoginUtils.WXInfo {
            override fun info(data: Map<String, String>) {
                bind(data)
            }

        })
    }

    /**
     * Builds the bind request from the WeChat profile map. Keys missing from data go out as null,
     * except city, country and province, which fall back to an empty string.
     */
    fun bind(data: Map<String, String>) {
        showLoadingDialog()
        val map = HashMap<String, Any?>()
        map["phone"] = MemberManager.instane!!.loginBean?.mobile
        map["accessToken"] = data["accessToken"]
        map["unionid"] = data["unionid"]//微信统一唯一标识
        map["openid"] = data["openid"]//微信唯一标识
        map["iconurl"] = data["iconurl"]//头像url
        map["gender"] = data["gender"]//性别
        // The request key is "nickname", but the value is read from the map's "name" entry.
        map["nickname"] = data["name"]//微信昵称
        map["city"] = data["city"] ?: ""//所在城市
        map["country"] = data["country"] ?: ""//所在国家
        map["province"] = data["province"] ?: ""//所在省份
        MLog.v("wxMobileAuthorizedBind",map)
        RetrofitClient.instance!!.sysApi!!.wxMobileAuthorizedBind(
            RequestBodyUtil.getRequestBody2(
                map
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                // On success the label shows the WeChat name from the login map, or "已绑定" (bound)
                // if there is none.
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    disMissLoadingDialog()
                    ToastUtil.show(this@BeSettingActivity, "微信绑定成功！")
                    isBindWX = true
                    tv_wx.text = data["name"] ?: "已绑定"
                }

                override fun onSuccees(msg: String) {
                    MLog.v("xxxxxf")
                    disMissLoadingDialog()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure", e?.message)
                    disMissLoadingDialog()
                }

                // A server-side failure shows the server's msg, falling back to a generic
                // bind-failed toast when msg is null.
                override fun onFailure(t: BaseObjectBean<Any>) {
                    MLog.v("onFailure", t)
                    disMissLoadingDialog()
                    ToastUtil.show(this@BeSettingActivity, t.msg ?: "微信绑定失败！")
                }
            })
    }

    /**
     * Loads the current bind state for the logged-in mobile; no loading dialog is shown. On
     * failure only a log is written, so isBindWX keeps its previous value and tv_wx keeps whatever
     * text it already had.
     */
    override fun initData() {
        super.initData()
        RetrofitClient.instance!!.sysApi!!.getAuthorizedBind(
            MemberManager.instane!!.loginBean?.mobile
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BindInfoBean>() {
                override fun onSuccees(t: BaseObjectBean<BindInfoBean>) {
                    val wxBindFlag = t.data?.wxBindFlag
                    // Only a flag of exactly 1 counts as bound; any other value, including a null
                    // flag or missing data, is treated as unbound. A bound account shows its
                    // nickname, or "已绑定" if the nickname is null.
                    if (wxBindFlag == 1) {
                        isBindWX = true
                        tv_wx.text = t.data?.nickname ?: "已绑定"
                    } else {
                        isBindWX = false
                        tv_wx.text = "未绑定"
                    }
                }

                override fun onSuccees(msg: String) {

                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("onFailure", e?.message)
                }

                override fun onFailure(t: BaseObjectBean<BindInfoBean>) {
                    MLog.v("onFailure", t)
                }

            })
    }

    /**
     * Screen mode read from the intent in onCreate; defaults to true when the extra is absent.
     */
    private var isBe = true

    override fun getLayoutId(): Int {
        return R.layout.activity_be_setting
    }

    override fun onRightClick() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the mode already holds its intent value when getTitleStr
        // and initView use it, whenever the base class calls them.
        isBe = intent.getBooleanExtra("isBe", true)
        super.onCreate(savedInstanceState)
    }

    /**
     * Each view is looked up with findViewById on first use and cached for the rest of the
     * activity's life.
     */
    private val ll_qian by lazy {
        findViewById<LinearLayout>(R.id.ll_qian)
    }
    private val ll_hou by lazy {
        findViewById<LinearLayout>(R.id.ll_hou)
    }
    private val ll_1 by lazy {
        findViewById<LinearLayout>(R.id.ll_1)
    }
    private val ll_2 by lazy {
        findViewById<LinearLayout>(R.id.ll_2)
    }
    private val ll_3 by lazy {
        findViewById<LinearLayout>(R.id.ll_3)
    }
    private val ll_4 by lazy {
        findViewById<LinearLayout>(R.id.ll_4)
    }
    private val ll_5 by lazy {
        findViewById<LinearLayout>(R.id.ll_5)
    }
    private val ll_6 by lazy {
        findViewById<LinearLayout>(R.id.ll_6)
    }
    private val ll_7 by lazy {
        findViewById<LinearLayout>(R.id.ll_7)
    }
    private val tv_1 by lazy {
        findViewById<TextView>(R.id.tv_1)
    }
    private val tv_wx by lazy {
        findViewById<TextView>(R.id.tv_wx)
    }
}
