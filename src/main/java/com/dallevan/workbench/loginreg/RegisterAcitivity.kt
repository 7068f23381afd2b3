/*
 * Runs a registration screen for an invited user: a caller packs inviter, channel, company and
 * shop details into a TransData parcel through forward, and initView unpacks it to fill in the
 * inviter card, channel name, phone and name. All taps go through one onClick. The code button
 * checks the phone and opens AuthCodeUtils' dialog, and the agreement views toggle one selected
 * flag. The function field opens a picker over UserWorkTypeManager's list, storing the choice in
 * workType. The register button runs isContentRight, then posts the form fields with the TransData
 * values, and the reply code decides whether the screen moves on or stays.
 */
package com.dallevan.workbench.loginreg

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.UserWorkType
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.UserWorkTypeManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCodeUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Acts as its own click listener, so every view wired in initView lands in the single when block
 * of onClick.
 */
class RegisterAcitivity : BaseBinderActivity(), View.OnClickListener {

    private var tv_register: TextView? = null
    private var tv_read: TextView? = null
    private var im_close: ImageView? = null
    private var tv_fwxy: TextView? = null
    private var tv_yszc: TextView? = null
    private var tv_getcode: TextView? = null
    private var ll_read: LinearLayout? = null
    private var tv_grzn: TextView? = null
    private var im_agree: ImageView? = null
    private var im_user: ImageView? = null
    private var tv_user: TextView? = null
    private var et_phone: EditText? = null
    private var et_auth_code: EditText? = null
    private var et_code1: EditText? = null
    private var et_code2: EditText? = null
    private var et_name: EditText? = null
    private var et_iccardnum: EditText? = null
    private var tv_zuzhi: TextView? = null
    /**
     * Stays null if the intent carried no parcel under KEY_TRANS_REGISTERDATA; every read below
     * uses safe calls, so missing fields become empty text or null request values.
     */
    private var transData: TransData? = null
    /**
     * Becomes true on the first tap of the code button and is never reset; isContentRight refuses
     * to register while it is still false.
     */
    private var isGetVCode: Boolean = false
    /**
     * Holds the type of the last confirmed picker item, while tv_grzn shows that item's name; it
     * stays empty until the picker is confirmed at least once.
     */
    private var workType: String = ""
    override fun initData() {
        super.initData()
        // initView, which ran first, read transData and filled the form with safe calls.
        if (transData == null) {
            // finish() does not return from this method, so the manager's initData on the next
            // line still runs before the screen closes.
            finish()
        }
        UserWorkTypeManager.instane!!.initData()
    }

    override fun initView() {
        // BaseActivity runs initView before initData, and the form below is filled from it.
        transData = intent.getParcelableExtra(KEY_TRANS_REGISTERDATA)
        tv_register = findViewById(R.id.tv_register)
        tv_read = findViewById(R.id.tv_read)
        im_close = findViewById(R.id.im_close)
        tv_fwxy = findViewById(R.id.tv_fwxy)
        tv_yszc = findViewById(R.id.tv_yszc)
        tv_getcode = findViewById(R.id.tv_getcode)
        ll_read = findViewById(R.id.ll_read)
        tv_grzn = findViewById(R.id.tv_grzn)
        im_agree = findViewById(R.id.im_agree)
        im_user = findViewById(R.id.im_user)
        tv_user = findViewById(R.id.tv_user)
        et_phone = findViewById(R.id.et_phone)
        et_auth_code = findViewById(R.id.et_auth_code)
        et_code1 = findViewById(R.id.et_code1)
        et_code2 = findViewById(R.id.et_code2)
        et_name = findViewById(R.id.et_name)
        et_iccardnum = findViewById(R.id.et_iccardnum)
        tv_zuzhi = findViewById(R.id.tv_zuzhi)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .titleBar(R.id.ll_regist_title)
            .init()
        // Avatar and texts come from the same parcel; with no parcel the text views and edit
        // fields get empty strings through the elvis fallbacks.
        ImageLoader.loadAvatarImage(mCxt, transData?.inviterAvatar, im_user);
        tv_user?.text = transData?.inviterName ?: ""
        tv_zuzhi?.text = transData?.channelName ?: ""
        et_phone?.setText(transData?.userPhoneNum?: "");
        et_name?.setText(transData?.userName?: "");
        tv_grzn?.setOnClickListener(this)
        tv_register?.setOnClickListener(this)
        im_agree?.setOnClickListener(this)
        tv_read?.setOnClickListener(this)
        im_close?.setOnClickListener(this)
        tv_fwxy?.setOnClickListener(this)
        tv_yszc?.setOnClickListener(this)
        tv_getcode?.setOnClickListener(this)
        ll_read?.setOnClickListener(this)
    }


    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tv_getcode -> {
                isGetVCode = true
                // Set before the phone check, so a tap with a malformed number still counts as
                // having asked for a code when isContentRight runs later.
                if (isEtPhoneRight()) {
                    // The phone is trimmed here, while isEtPhoneRight checks the untrimmed text.
                    AuthCodeUtils(
                        this,
                        et_phone?.text.toString().trim(),
                        "2"
                    ).showAuthDialog()
                }
            }
            R.id.tv_fwxy -> {
                // Both agreement links pass an empty first argument and build the address by
                // appending a fixed path to HostManager.h5Host.
                WebActivity.forward(mCxt, "", HostManager.h5Host + "/login/ServiceAgreement")
            }
            R.id.tv_yszc -> {
                WebActivity.forward(mCxt, "", HostManager.h5Host + "/login/PrivacyPolicy")
            }
            // Three views flip one flag; isContentRight treats im_agree.isSelected as the user's
            // consent, so a second tap on any of them clears it.
            R.id.ll_read, R.id.im_agree, R.id.tv_read -> {
                im_agree?.let {
                    it.isSelected = !it.isSelected
                }
            }

            R.id.im_close -> {
                finish()
            }

            R.id.tv_register -> {
                if (isContentRight()) {
                    showLoadingDialog();
                    // Every key is added even when its value is null, for example channelId when
                    // the parcel lacked it; the inviter's userId goes out as inviterId.
                    var postMutableMap: MutableMap<String, Any?> = hashMapOf()
                    postMutableMap["auditStatus"] = 0
                    postMutableMap["channelId"] = transData?.channelId
                    postMutableMap["channelName"] = transData?.channelName
                    postMutableMap["hierarchy"] = transData?.hierarchy
                    postMutableMap["idCardNumber"] = et_iccardnum?.text.toString().trim()
                    postMutableMap["inviterId"] = transData?.userId
                    postMutableMap["inviterName"] = transData?.inviterName
                    postMutableMap["mobile"] = et_phone?.text.toString().trim()
                    // functionName is the visible picker label and functionType is workType, both
                    // taken from the same picked item.
                    postMutableMap["functionName"] = tv_grzn?.text.toString()
                    postMutableMap["password"] = et_code1?.text.toString().trim()
                    postMutableMap["platform"] = "2"
                    postMutableMap["realName"] = et_name?.text.toString().trim()
                    postMutableMap["functionType"] = workType
                    postMutableMap["verifyCode"] = et_auth_code?.text.toString().trim()
                    postMutableMap["companyId"] = transData?.companyId
                    postMutableMap["companyName"] = transData?.companyName
                    postMutableMap["shopId"] = transData?.shopId
                    postMutableMap["shop"] = transData?.shop
                    // Password and verification code are kept out of the log
                    MLog.v("aaa",JSON.toJSONString(postMutableMap.filterKeys { it != "password" && it != "verifyCode" }))
                    // Work is subscribed on the IO scheduler and observed on the main thread, so
                    // every callback below can dismiss the loading dialog and start activities
                    // directly.
                    RetrofitClient.instance!!.sysApi!!.regisger(RequestBodyUtil.getRequestBody(postMutableMap))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<Any>() {
                            override fun onSuccees(t: BaseObjectBean<Any>) {
                                disMissLoadingDialog()
                                // A success body with code 19 is routed to the error page with the
                                // entered phone; any other success code goes to the waiting page.
                                // Both paths close this screen.
                                if (t.code == 19) {
                                    ApplyErrorActivity.forward(mCxt, et_phone?.text.toString())
                                    finish()
                                } else {
                                    startActivity(
                                        Intent(
                                            mCxt,
                                            WattingApplyActivity::class.java
                                        )
                                    )
                                    finish()
                                }
                            }

                            override fun onFailure(t: BaseObjectBean<Any>) {
                                disMissLoadingDialog()
                                ToastUtil.showBottomError(mCxt, t.msg)
                                // A failure body with code 18 or 20 still leads to the waiting
                                // page, code 19 to the error page, and any other code leaves the
                                // user on this form with the server message shown.
                                if (t.code == 18 || t.code == 20) {
                                    startActivity(
                                        Intent(
                                            mCxt,
                                            WattingApplyActivity::class.java
                                        )
                                    )
                                    finish()
                                } else if (t.code == 19) {
                                    ApplyErrorActivity.forward(mCxt, et_phone?.text.toString())
                                    finish()
                                }
                            }

                            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                                // Network or parse errors only show a toast and hide the dialog,
                                // so the user can tap register again with the same input.
                                ToastUtil.showNetError(mCxt)
                                disMissLoadingDialog()
                            }

                            override fun onSuccees(msg: String) {
                                disMissLoadingDialog()
                            }

                        })
                }
            }
            R.id.tv_grzn -> {
                // A new picker is built on every tap; setSelectOptions(1) starts the wheel on the
                // second item, so the list needs at least two entries for that start position.
                var pvOptions = OptionsPickerBuilder(
                    this@RegisterAcitivity,
                    OnOptionsSelectListener { options1, option2, options3, v ->
                        tv_grzn?.let {
                            // options1 indexes the same list handed to setPicker below, so name
                            // and type come from one item; the !! calls throw if the manager or
                            // its list is null.
                            it.text = UserWorkTypeManager.instane!!.userWorkTypes!![options1].name
                        }
                        workType = UserWorkTypeManager.instane!!.userWorkTypes!![options1].type

                    }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, option2, options3 ->

                    })
                    .setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("选择职能")//标题
                    .setSubCalSize(14)//确定和取消文字大小
                    .setTitleSize(16)//标题文字大小
                    .setTitleColor(Color.BLACK)//标题文字颜色
                    .setSubmitColor(Color.parseColor("#00276C"))//确定按钮文字颜色
                    .setCancelColor(Color.parseColor("#00276C"))//取消按钮文字颜色
                    .setTitleBgColor(Color.WHITE)//标题背景颜色 Night mode
                    .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                    .setContentTextSize(18)//滚轮文字大小
                    .isCenterLabel(false)
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(1)  //设置默认选中项
                    .setOutSideCancelable(false)//点击外部dismiss default true
                    .isDialog(false)//是否显示为对话框样式
                    .isRestoreItem(true)
                    .build<UserWorkType>()
                pvOptions.setPicker(UserWorkTypeManager.instane!!.userWorkTypes)
                pvOptions.show();

            }
        }

    }


    /**
     * Checks run in the order agreement, phone, code tap, code, password, repeat, equality, name,
     * ID number, function; the first failure shows a toast and returns false. Most empty-field
     * toasts reuse that field's hint as the message.
     */
    private fun isContentRight(): Boolean {
        if (im_agree?.isSelected != true) {
            ToastUtil.showBottomError(this, "请先阅读并勾选同意《隐私政策》和《用户服务协议》")
            return false;
        }
        if (isEtPhoneRight()) {
            if (!isGetVCode) {
                ToastUtil.showBottomError(this, "请先获取验证码")
                return false
            }
            if (TextUtils.isEmpty(et_auth_code?.text.toString().trim())) {
                ToastUtil.showBottomError(mCxt, et_auth_code?.hint.toString())
                return false
            }
            if (TextUtils.isEmpty(et_code1?.text.toString().trim())) {
                ToastUtil.showBottomError(mCxt, et_code1?.hint.toString())
                return false
            }
            if (TextUtils.isEmpty(et_code2?.text.toString().trim())) {
                ToastUtil.showBottomError(mCxt, et_code2?.hint.toString())
                return false
            }
            // Both passwords are compared after trimming, so "abc " and "abc" count as equal.
            if (et_code1?.text.toString().trim().equals(et_code2?.text.toString().trim()) != true) {
                ToastUtil.showBottomError(mCxt, "两次输入密码不一致")
                return false
            }
            if (TextUtils.isEmpty(et_name?.text.toString().trim())) {
                ToastUtil.showBottomError(mCxt, et_name?.hint.toString())
                return false
            }
            if (TextUtils.isEmpty(et_iccardnum?.text.toString().trim())) {
                ToastUtil.showBottomError(mCxt, et_iccardnum?.hint.toString())
                return false
            }
            // tv_grzn starts with only a hint, so this blocks registration until a picker choice
            // has been confirmed.
            if (TextUtils.isEmpty(tv_grzn?.text.toString().trim())) {
                ToastUtil.showBottomError(mCxt, tv_grzn?.hint.toString())
                return false
            }
            return true
        } else
            return false
    }

    /**
     * Shows the format toast itself on failure, so callers only branch on the result.
     */
    private fun isEtPhoneRight(): Boolean {
        if (StrUtils.isMobile(et_phone?.text.toString())) {
            return true
        } else {
            ToastUtil.showBottomError(mCxt, "手机号格式错误")
            return false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_register
    }

    override fun getUmengPageName(): String {
        return "注册页"
    }


    /**
     * Twelve nullable strings passed between screens; the order of reads in the Parcel constructor
     * must match the order of writes in writeToParcel, or fields arrive in each other's slots.
     */
    open class TransData(
        var inviterAvatar: String?,//邀请人头像
        var inviterName: String?,//邀请人名称
        var channelId: String?,//战队Id
        var userId: String?,//邀请人id
        var hierarchy: String?,//职级
        var channelName: String?,//战队名称
        var userPhoneNum: String?,//手机号
        var userName: String?,//用户名称
        var shop: String?,//微工台Name
        var shopId: String?,//微工台ID
        var companyName: String?,//公司名称
        var companyId: String?//公司Id
    ) : Parcelable {

        /**
         * Reads the fields in the order they are declared: avatar, inviter name, channel id,
         * inviter id, hierarchy, channel name, phone, user name, shop, shop id, company name,
         * company id.
         */
        protected constructor(`in`: Parcel) : this(
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString(),
            `in`.readString()

        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(inviterAvatar)
            dest.writeString(inviterName)
            dest.writeString(channelId)
            dest.writeString(userId)
            dest.writeString(hierarchy)
            dest.writeString(channelName)
            dest.writeString(userPhoneNum)
            dest.writeString(userName)
            dest.writeString(shop)
            dest.writeString(shopId)
            dest.writeString(companyName)
            dest.writeString(companyId)
        }

        /**
         * Returns 0 because the parcel holds only strings and no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TransData> = object : Parcelable.Creator<TransData> {
                override fun createFromParcel(source: Parcel): TransData {
                    return TransData(source)
                }

                override fun newArray(size: Int): Array<TransData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * The same key is used by forward to write the parcel and by initView to read it back.
         */
        val KEY_TRANS_REGISTERDATA = "KEY_TRANS_REGISTERDATA"

        @JvmStatic
        fun forward(context: Context, data: TransData) {
            val intent = Intent(context, RegisterAcitivity::class.java)
            intent.putExtra(KEY_TRANS_REGISTERDATA, data)
            context.startActivity(intent)
        }
    }
}
