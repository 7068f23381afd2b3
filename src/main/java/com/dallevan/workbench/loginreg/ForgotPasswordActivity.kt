/*
 * Lets a user reset their password with a phone number, an SMS verification code and a new
 * password typed twice. Each of the four inputs has a text watcher that calls setState, which
 * turns the confirm button's activated flag on only while every field is non-empty. A confirm tap
 * then goes through isContentRight before the reset request is sent. The isGetVCode flag ties the
 * two taps together, because the reset is refused until the code button has been pressed at least
 * once in this activity.
 */
package com.dallevan.workbench.loginreg

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.AuthCodeUtils
import com.dallevan.workbench.util.StrUtils
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * desc:登录密码
 */
class ForgotPasswordActivity : BaseBinderActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.act_forgot
    }

    override fun getUmengPageName(): String {
        return "忘记密码"
    }

    private var tv_sure: TextView? = null
    private var tv_getcode: TextView? = null
    private var et_phone: EditText? = null
    private var et_auth_code: EditText? = null
    private var et_code1: EditText? = null
    private var et_code2: EditText? = null
    private var iv_back: ImageView? = null
    private var im_seecode: ImageView? = null
    private var im_seecode2: ImageView? = null
    /**
     * Set to true by the code button and never reset, so one tap unlocks the confirm check for the
     * rest of the activity's life.
     */
    private var isGetVCode = false
    override fun initView() {
        et_phone = findViewById<EditText>(R.id.et_phone)
        et_auth_code = findViewById<EditText>(R.id.et_auth_code)
        et_code1 = findViewById<EditText>(R.id.et_code1)
        et_code2 = findViewById<EditText>(R.id.et_code2)
        tv_sure = findViewById<TextView>(R.id.tv_sure)
        tv_getcode = findViewById<TextView>(R.id.tv_getcode)
        im_seecode = findViewById<ImageView>(R.id.im_seecode)
        im_seecode2 = findViewById<ImageView>(R.id.im_seecode2)
        iv_back = findViewById<ImageView>(R.id.iv_back)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        tv_sure?.setOnClickListener(this)
        tv_getcode?.setOnClickListener(this)
        im_seecode?.setOnClickListener(this)
        im_seecode2?.setOnClickListener(this)
        iv_back?.setOnClickListener(this)
        // The four watchers are identical: each recomputes the confirm button state on every
        // keystroke, so deleting a character from any field deactivates it again.
        et_phone?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setState()
            }

        })
        et_auth_code?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setState()
            }

        })
        et_code1?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setState()
            }

        })
        et_code2?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setState()
            }

        })

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_sure -> {//确定
                // The activated flag comes only from setState, so taps before all four fields hold
                // text are ignored without any message.
                if (tv_sure?.isActivated == true) {
                    if (isContentRight()) {
                        showLoadingDialog()
                        // The fields are trimmed here, so a password typed as "abc " is sent as
                        // "abc", matching what isContentRight compared.
                        val map = HashMap<String, String>()
                        map["mobile"] = et_phone?.text.toString().trim()
                        map["password"] = et_code1?.text.toString().trim()
                        map["verifyCode"] = et_auth_code?.text.toString().trim()
                        // The request runs on the IO scheduler and its callbacks run on the main
                        // thread, so the callbacks below can touch views and dialogs directly.
                        RetrofitClient.instance!!.sysApi!!.resetPassword(
                            RequestBodyUtil.getRequestBody(
                                map
                            )
                        ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : BaseObserver<LoginBean>() {
                                // Only this success path closes the activity; every other callback
                                // dismisses the loading dialog and leaves the form as it is so the
                                // user can retry.
                                override fun onSuccees(t: BaseObjectBean<LoginBean>) {
                                    disMissLoadingDialog()
                                    ToastUtil.show(mCxt, t.msg)
                                    finish()
                                }

                                // A success carrying just a message string is shown in a
                                // RepeatDialog instead of a toast, and the screen stays open.
                                override fun onSuccees(msg: String) {
                                    disMissLoadingDialog()
                                    RepeatDialog(this@ForgotPasswordActivity, msg).show()
                                }

                                // Both the error and the network flag are ignored; any thrown
                                // failure shows the same generic network error toast.
                                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                                    ToastUtil.showNetError(mCxt)
                                    disMissLoadingDialog()
                                }

                                override fun onFailure(t: BaseObjectBean<LoginBean>) {
                                    disMissLoadingDialog()
                                    ToastUtil.show(mCxt, t.msg)
                                }

                            })

                    }
                }
            }
            R.id.tv_getcode -> {//获取验证码
                // The flag is set before the phone check, so it becomes true even when the number
                // is rejected and no dialog opens.
                isGetVCode = true
                if (isEtPhoneRight()) {
                    // The verification dialog receives the trimmed number, while isEtPhoneRight
                    // checked the untrimmed text.
                    AuthCodeUtils(this, et_phone?.text.toString().trim(), "3").showAuthDialog()
                }
            }
            R.id.im_seecode -> {
                // The selected state stands for "password shown": if it is selected, the text is
                // masked again and the closed-eye icon is set, otherwise the text is revealed.
                if (im_seecode?.isSelected == true) {//可见
                    im_seecode?.setImageResource(R.drawable.eye_closed)
                    et_code1?.transformationMethod = PasswordTransformationMethod.getInstance()

                } else {//不可见
                    im_seecode?.setImageResource(R.drawable.eye)
                    et_code1?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // Places the cursor after the last character, since swapping the transformation
                // method can move it.
                et_code1?.setSelection(et_code1?.text.toString().length)
                // Flipping the selection after the branch keeps the icon, the masking and the flag
                // in step for the next tap.
                im_seecode?.isSelected = !(im_seecode?.isSelected ?: false)
            }
            // Same toggle as above, applied to the confirmation field and its own eye icon.
            R.id.im_seecode2 -> {
                if (im_seecode2?.isSelected == true) {//可见
                    im_seecode2?.setImageResource(R.drawable.eye_closed)
                    et_code2?.transformationMethod = PasswordTransformationMethod.getInstance()

                } else {//不可见
                    im_seecode2?.setImageResource(R.drawable.eye)
                    et_code2?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                et_code2?.setSelection(et_code2?.text.toString().length)
                im_seecode2?.isSelected = !(im_seecode2?.isSelected ?: false)
            }
            R.id.iv_back -> {
                finish()
            }
        }

    }

    /**
     * content是否符合要求
     */
    private fun isContentRight(): Boolean {
        // Checks run in a fixed order and stop at the first failure, so the user sees one error at
        // a time: phone format, code requested, then each empty field, then whether the two
        // passwords match.
        if (isEtPhoneRight()) {
            if (!isGetVCode) {
                ToastUtil.showBottomError(this, "请先获取验证码")
                return false
            }
            // Unlike setState, these checks trim the text, so a field holding only spaces can
            // activate the button and still be rejected here, with the field's hint shown as the
            // error.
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
            // Both passwords are trimmed before comparing, so "abc" and " abc " count as equal.
            if (et_code1?.text.toString().trim() != et_code2?.text.toString().trim()) {
                ToastUtil.showBottomError(mCxt, "两次输入密码不一致")
                return false
            }
            return true
        }
        // Reached only when the phone check fails; isEtPhoneRight has already shown its own error
        // toast.
        return false
    }

    /**
     * 手机号输入框是否符合规则
     */
    private fun isEtPhoneRight(): Boolean {
        // StrUtils.isMobile decides the format; on rejection the error toast is shown here, so
        // callers only need the boolean.
        return if (StrUtils.isMobile(et_phone?.text.toString())) {
            true
        } else {
            ToastUtil.showBottomError(mCxt, "手机号格式错误")
            false
        }
    }

    private fun setState() {
        // Uses untrimmed emptiness only, so it tells whether every field holds text, not whether
        // the content is valid.
        tv_sure?.isActivated =
            et_auth_code?.text.toString().isNotEmpty() && et_phone?.text.toString().isNotEmpty() &&
                    et_code1?.text.toString().isNotEmpty() && et_code2?.text.toString().isNotEmpty()
    }

}
