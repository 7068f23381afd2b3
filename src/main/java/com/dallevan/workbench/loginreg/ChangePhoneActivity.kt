/*
 * Runs a two-mode account screen: changing the login password, or changing the bound phone number
 * after checking a text-message code. The intent extra "isChange" chooses which panel initView
 * shows first: ll_1 for the password form, ll_2 for the phone flow. The phone flow moves through
 * panels in a fixed order. A Yanzheng event received on the EventBus moves ll_2 to ll_3, where the
 * code is typed. A passed check in toYanzheng moves ll_3 to ll_4, where the new number and its
 * code are entered. A failed check reveals ll_5. Every server call goes through RetrofitClient
 * with a map body, is subscribed on the io scheduler and is observed on the main thread, so the
 * observer callbacks may touch views directly.
 */
package com.dallevan.workbench.loginreg

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.Yanzheng
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCode2Utils
import com.dallevan.workbench.util.AuthCodeUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.util.ument.LoginUtils
import com.dallevan.workbench.view.MyGjySerialnumberLayout
import com.hw.common.bean.BaseObjectBean
import com.hw.common.manager.ActManager
import com.hw.common.utils.toastUtils.ToastUtil
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds nullable references to every widget, filled once in initView, plus the mode flag and three
 * show-password flags. Each click on a registered view goes to the single onClick dispatcher.
 */
class ChangePhoneActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Defaults to true, so an intent without the extra opens the password form.
     */
    private var isChange = true
    private var et_1: EditText? = null
    private var et_2: EditText? = null
    private var et_2_1: EditText? = null
    private var et_3: EditText? = null
    private var et_4: EditText? = null
    private var et_5: EditText? = null
    private var iv_1: ImageView? = null
    private var iv_2: ImageView? = null
    private var iv_3: ImageView? = null
    private var iv_3_1: ImageView? = null
    private var iv_4: ImageView? = null
    private var iv_4_1: ImageView? = null
    private var btn_1: Button? = null
    private var btn_2: Button? = null
    private var btn_3: Button? = null
    private var btn_4: Button? = null
    private var ll_1: LinearLayout? = null
    private var ll_2: LinearLayout? = null
    private var ll_3: LinearLayout? = null
    private var ll_4: LinearLayout? = null
    private var ll_5: LinearLayout? = null
    /**
     * One flag per password field (et_1, et_2, et_2_1), flipped by iv_1, iv_3 and iv_3_1 to toggle
     * between masked and plain text.
     */
    private var isShow1 = false
    private var isShow2 = false
    private var isShow3 = false
    private var tv_1: TextView? = null
    private var view_1: View? = null
    private var tv_getcode: TextView? = null
    /**
     * Code-entry widget in ll_3; its input listener starts the check in toYanzheng.
     */
    private var verification_code: MyGjySerialnumberLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the field already holds the intent's value when initView
        // later reads it to pick a panel.
        isChange = intent.getBooleanExtra("isChange", true)
        super.onCreate(savedInstanceState)
        // Registration is needed for toNo to receive Yanzheng events; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        StatisticsUtils.create("密码修改", localClassName, true)
    }

    override fun getUmengPageName(): String? {
        return null
    }

    override fun getTitleStr(): String? {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone
    }

    override fun onFinishClick() {}
    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {}
    override fun initView() {
        super.initView()
        et_1 = findViewById(R.id.et_1)
        et_2 = findViewById(R.id.et_2)
        et_2_1 = findViewById(R.id.et_2_1)
        et_3 = findViewById(R.id.et_3)
        et_4 = findViewById(R.id.et_4)
        et_5 = findViewById(R.id.et_5)
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        iv_3 = findViewById(R.id.iv_3)
        iv_4 = findViewById(R.id.iv_4)
        iv_3_1 = findViewById(R.id.iv_3_1)
        iv_4_1 = findViewById(R.id.iv_4_1)
        btn_1 = findViewById(R.id.btn_1)
        btn_2 = findViewById(R.id.btn_2)
        btn_3 = findViewById(R.id.btn_3)
        btn_4 = findViewById(R.id.btn_4)
        tv_getcode = findViewById(R.id.tv_getcode)
        ll_1 = findViewById(R.id.ll_1)
        ll_2 = findViewById(R.id.ll_2)
        ll_3 = findViewById(R.id.ll_3)
        ll_4 = findViewById(R.id.ll_4)
        ll_5 = findViewById(R.id.ll_5)
        view_1 = findViewById(R.id.view_1)
        tv_1 = findViewById(R.id.tv_1)
        verification_code = findViewById(R.id.verification_code)
        // Falls back to an empty string when nothing was saved under this key. The same key is
        // read again for the code check and the resend buttons, and those always use the unmasked
        // value.
        val phone = MMKV.defaultMMKV().decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "")
        var phone1 = phone
        // Mask the middle digits of the saved login phone
        if (phone1.length > 7) {
            // For example, "13812345678" becomes "138" + "****" + "5678" = "138****5678". Text of
            // 7 characters or fewer is shown unmasked.
            phone1 = phone1.substring(0, 3) + "****" + phone1.substring(7)
        }
        et_3?.setText(phone1)
        // Only one of ll_1 and ll_2 is made visible here. The others are left as the layout
        // defines them until the phone flow changes them.
        if (!isChange) {
            ll_2?.visibility = View.VISIBLE
        } else {
            ll_1?.visibility = View.VISIBLE
        }
        // All three password fields start masked, which matches the show flags starting at false.
        et_1?.transformationMethod = PasswordTransformationMethod.getInstance()
        et_2?.transformationMethod = PasswordTransformationMethod.getInstance()
        et_2_1?.transformationMethod = PasswordTransformationMethod.getInstance()
        iv_2?.setOnClickListener(this)
        iv_1?.setOnClickListener(this)
        iv_3?.setOnClickListener(this)
        iv_4?.setOnClickListener(this)
        iv_3_1?.setOnClickListener(this)
        iv_4_1?.setOnClickListener(this)
        btn_1?.setOnClickListener(this)
        btn_2?.setOnClickListener(this)
        btn_3?.setOnClickListener(this)
        btn_4?.setOnClickListener(this)
        tv_getcode?.setOnClickListener(this)
        // btn_1 is enabled only when this field, et_2 and et_2_1 are all non-blank after trimming
        // characters up to space. Blanking this field disables btn_1. The next two watchers apply
        // the same rule from the other two fields.
        et_1?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    if (!TextUtils.isEmpty(et_2?.text.toString().trim { it <= ' ' })) {
                        if (!TextUtils.isEmpty(et_2_1?.text.toString().trim { it <= ' ' })) {
                            btn_1?.isEnabled = true
                        }
                    }
                } else {
                    btn_1?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        et_2?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    if (!TextUtils.isEmpty(et_1?.text.toString().trim { it <= ' ' })) {
                        if (!TextUtils.isEmpty(et_2_1?.text.toString().trim { it <= ' ' })) {
                            btn_1?.isEnabled = true
                        }
                    }
                } else {
                    btn_1?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        et_2_1?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    if (!TextUtils.isEmpty(et_1?.text.toString().trim { it <= ' ' })) {
                        if (!TextUtils.isEmpty(et_2?.text.toString().trim { it <= ' ' })) {
                            btn_1?.isEnabled = true
                        }
                    }
                } else {
                    btn_1?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Colours the divider view_1 red when the text is non-blank but fails StrUtils.isMobile,
        // and grey otherwise. btn_2 is enabled for any non-blank text, valid or not.
        et_3?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    if (StrUtils.isMobile(s.toString().trim { it <= ' ' })) {
                        view_1?.setBackgroundColor(Color.parseColor("#ededed"))
                    } else {
                        view_1?.setBackgroundColor(Color.parseColor("#dd1111"))
                    }
                    btn_2?.isEnabled = true
                } else {
                    view_1?.setBackgroundColor(Color.parseColor("#ededed"))
                    btn_2?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // btn_4 needs both the new number (et_4) and its code (et_5) to be non-blank; this watcher
        // and the next mirror each other.
        et_4?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    if (!TextUtils.isEmpty(et_5?.text.toString().trim { it <= ' ' })) {
                        btn_4?.isEnabled = true
                    }
                } else {
                    btn_4?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        et_5?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    if (!TextUtils.isEmpty(et_4?.text.toString().trim { it <= ' ' })) {
                        btn_4?.isEnabled = true
                    }
                } else {
                    btn_4?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Only a code of at least 6 characters triggers a server check; shorter input is just
        // logged.
        verification_code?.setOnInputListener { code ->
            MLog.v("code", code)
            // The listener's code is force-unwrapped, so a null value here throws.
            if (code!!.length >= 6) {
                toYanzheng(code)
            }
        }
    }

    /**
     * Checks the code the user typed against the saved login phone with scene "3". This is the
     * gate between the code panel ll_3 and the new-number panel ll_4.
     */
    private fun toYanzheng(msg: String?) {
        showLoadingDialog()
        val maps: MutableMap<String, Any?> = HashMap()
        // Sends the raw saved number, not the masked text shown in et_3.
        maps["mobile"] = MMKV.defaultMMKV().decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "")
        maps["verifyCode"] = msg
        maps["scene"] = "3"
        MLog.v("maps", maps)
        RetrofitClient.instance!!.sysApi!!.checkVerificationCode(RequestBodyUtil.getRequestBody(maps))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any?>() {
                    // On a passed check, ll_3 is hidden and ll_4 is shown, which opens the second
                    // half of the phone change.
                    override fun onSuccees(result: BaseObjectBean<Any?>) {
                        disMissLoadingDialog()
                        ll_3?.visibility = View.GONE
                        ll_4?.visibility = View.VISIBLE
                    }

                    override fun onSuccees(result: String) {
                        RepeatDialog(this@ChangePhoneActivity, result!!).show()
                    }

                    // Both failure paths reveal ll_5 and leave ll_3 visible, so the user stays on
                    // the code panel.
                    override fun onFailure(t: BaseObjectBean<Any?>) {
                        disMissLoadingDialog()
                        MLog.v("验证失败", t)
                        ll_5?.visibility = View.VISIBLE
                    }

                    override fun onFailure(throwable: Throwable?, isNetWorkError: Boolean) {
                        ToastUtil.showNetError(mCxt)
                        MLog.v("验证失败0")
                        disMissLoadingDialog()
                        ll_5?.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Dispatches clicks for all eleven views registered in initView. Each button starts one
     * request or dialog, and each icon toggles or clears one password field.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Trimmed new and confirmed passwords must match exactly. On a mismatch only a bottom
            // error toast is shown and no request is made.
            R.id.btn_1 -> if (et_2_1?.text.toString().trim { it <= ' ' } != et_2?.text.toString().trim { it <= ' ' }) {
                ToastUtil.showBottomError(mCxt, "两次密码输入不一致")
            } else {
                showLoadingDialog()
                val maps: MutableMap<String, Any?> = HashMap()
                maps["oldPassword"] = et_1?.text.toString().trim { it <= ' ' }
                maps["newPassword"] = et_2?.text.toString().trim { it <= ' ' }
                // confirmPassword is taken from et_2, which equals et_2_1 once the check above has
                // passed.
                maps["confirmPassword"] = et_2?.text.toString().trim { it <= ' ' }
                // Uses the logged-in member's id, or App.temporaryId when there is no login bean.
                maps["userId"] = MemberManager.getInstane()!!.loginBean?.id ?: App.temporaryId
                RetrofitClient.instance!!.sysApi!!.changePassword(RequestBodyUtil.getRequestBody(maps)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<Any?>() {
                            override fun onSuccees(result: BaseObjectBean<Any?>) {
                                disMissLoadingDialog()
                                MLog.v("更改成功", result)
                                ToastUtil.show(mCxt, "密码修改成功！")
                                // After a successful change the session is ended in order: social
                                // unlogin, member logout, then every tracked activity is finished.
                                // LoginActivity is started only after finishAll.
                                LoginUtils.wxUnLogin(this@ChangePhoneActivity)
                                MemberManager.getInstane()!!.logout()
                                ActManager.getInstane().finishAll()
                                startActivity(Intent(mCxt, LoginActivity::class.java))
                            }

                            override fun onSuccees(result: String) {
                                RepeatDialog(this@ChangePhoneActivity, result!!).show()
                            }

                            override fun onFailure(t: BaseObjectBean<Any?>) {
                                disMissLoadingDialog()
                                MLog.v("更改失败", t)
                                ToastUtil.show(mCxt, t.msg)
                            }

                            override fun onFailure(throwable: Throwable?, isNetWorkError: Boolean) {
                                ToastUtil.showNetError(mCxt)
                                disMissLoadingDialog()
                            }
                        })
            }
            // Opens the code dialog for the saved login phone with scene "3". The `!!` throws only
            // if decodeString returns null despite the empty default.
            R.id.btn_2 ->                 //发送手机验证码
                AuthCode2Utils(this, MMKV.defaultMMKV().decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "")!!, "3").showAuthDialog()
            // Resets the code widget before requesting a new code, so stale digits are not
            // resubmitted.
            R.id.btn_3 -> {
                verification_code?.updateView()
                AuthCode2Utils(this, MMKV.defaultMMKV().decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "")!!, "3").showAuthDialog()
            }
            R.id.btn_4 -> {
                showLoadingDialog()
                val maps: MutableMap<String, Any?> = HashMap()
                // Binds the number typed in et_4 with scene "5". Unlike btn_1, userId has no
                // temporaryId fallback and may be sent as null.
                maps["mobile"] = et_4?.text.toString().trim { it <= ' ' }
                maps["scene"] = "5"
                maps["userId"] = MemberManager.getInstane()!!.loginBean?.id
                maps["verifyCode"] = et_5?.text.toString().trim { it <= ' ' }
                MLog.v("maps", maps)
                RetrofitClient.instance!!.sysApi!!.updateMobile(RequestBodyUtil.getRequestBody(maps)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<Any?>() {
                            // On success the screen closes itself, and the user stays logged in.
                            override fun onSuccees(result: BaseObjectBean<Any?>) {
                                disMissLoadingDialog()
                                ToastUtil.show(mCxt, "绑定手机修改成功！")
                                finish()
                            }

                            override fun onSuccees(result: String) {
                                RepeatDialog(this@ChangePhoneActivity, result!!).show()
                            }

                            override fun onFailure(t: BaseObjectBean<Any?>) {
                                disMissLoadingDialog()
                                MLog.v("更改失败", t)
                                ToastUtil.show(mCxt, t.msg)
                            }

                            override fun onFailure(throwable: Throwable?, isNetWorkError: Boolean) {
                                ToastUtil.showNetError(mCxt)
                                disMissLoadingDialog()
                            }
                        })
            }
            // Each eye icon flips its flag and swaps between PasswordTransformationMethod and
            // HideReturnsTransformationMethod, with the matching icon image.
            R.id.iv_1 -> if (isShow1) {
                isShow1 = false
                iv_1?.setImageResource(R.drawable.icon_ckmm)
                et_1?.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                isShow1 = true
                iv_1?.setImageResource(R.drawable.icon_ckmm_press)
                et_1?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // iv_2, iv_4 and iv_4_1 clear et_1, et_2 and et_2_1. The watchers then disable btn_1.
            R.id.iv_2 -> et_1?.setText("")
            R.id.iv_3 -> if (isShow2) {
                isShow2 = false
                iv_3?.setImageResource(R.drawable.icon_ckmm)
                et_2?.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                isShow2 = true
                iv_3?.setImageResource(R.drawable.icon_ckmm_press)
                et_2?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            R.id.iv_3_1 -> if (isShow3) {
                isShow3 = false
                iv_3_1?.setImageResource(R.drawable.icon_ckmm)
                et_2_1?.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                isShow3 = true
                iv_3_1?.setImageResource(R.drawable.icon_ckmm_press)
                et_2_1?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            R.id.iv_4 -> et_2?.setText("")
            R.id.iv_4_1 -> et_2_1?.setText("")
            // Requests a code for the new number with scene "5" only after isEtPhoneRight passes.
            R.id.tv_getcode -> if (isEtPhoneRight) {
                AuthCodeUtils(this, et_4?.text.toString().trim { it <= ' ' }, "5").showAuthDialog()
            }
        }
    }

    /**
     * Validates the untrimmed et_4 text with StrUtils.isMobile. On failure the getter itself shows
     * an error toast, so each read can show a message.
     */
    private val isEtPhoneRight: Boolean
        get() = if (StrUtils.isMobile(et_4?.text.toString())) {
            true
        } else {
            ToastUtil.showBottomError(mCxt, "手机号格式错误")
            false
        }

    /**
     * Flushes statistics and unregisters from the EventBus, which matches the registration in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        StatisticsUtils.update()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the panel changes below can be made directly. It moves the
     * phone flow from ll_2 to the code panel ll_3 and hides any earlier failure panel ll_5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toNo(msg: Yanzheng?) {
        var mobile = et_3?.text.toString().trim { it <= ' ' }
        // et_3 usually already holds masked text, and masking again leaves it unchanged. For
        // example, "138****5678" keeps its first 3 characters and the part from index 7, giving
        // "138****5678" again.
        if (mobile.length > 7) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7)
        }
        tv_1?.text = "已发送至$mobile"
        ll_2?.visibility = View.GONE
        ll_3?.visibility = View.VISIBLE
        ll_5?.visibility = View.GONE
    }
}
