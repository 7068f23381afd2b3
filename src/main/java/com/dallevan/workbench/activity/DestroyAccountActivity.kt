/*
 * Shows the signed-in member's mobile number in masked form and, after a confirmation dialog,
 * posts the member's id and mobile to the logoff endpoint. The request runs on the IO scheduler
 * and its callbacks run on the main thread, and every callback closes the loading dialog opened
 * before the call. Only the success callback that receives a BaseObjectBean clears the login
 * state, closes this screen, the settings screen and the main screen, and then opens the login
 * screen.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.ument.LoginUtils
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DestroyAccountActivity : BaseTitleActivity() {

    private val tv: TextView by lazy { findViewById(R.id.tv) }
    private val tv_sure: TextView by lazy { findViewById(R.id.tv_sure) }

    override fun getTitleStr(): String {
        return "注销账号"
    }

    override fun getUmengPageName(): String {
        return getTitleStr()!!
    }

    override fun onLeftClick() {
      finish()
    }

    override fun onRightClick() {

    }

    override fun onFinishClick() {
    }

    override fun initView() {
        super.initView()
        val mobile = MemberManager.getInstane()!!.loginBean?.mobile
        // Masking needs more than seven characters so that the first three and the last four never
        // overlap; for example 12345678901 shows as 123****8901. A shorter or missing number
        // leaves tv showing its layout text.
        if ((mobile?.length ?: 0) > 7) {
            val tmp = mobile?.substring(0, 3) + "****" + mobile?.let { it.substring(it.length - 4) }
            tv.text = tmp
        }

        tv_sure.setOnClickListener {
            val activity = this
            DialogUtlis.showMessage(this, "注销账号会清空所有的信息和数据，您是否确认注销？", "立即注销", "我再想想", {
                showLoadingDialog()
                val hashMap = hashMapOf<String, Any?>().apply {
                    // Both values are read from the stored login when the button is clicked; a
                    // missing login puts null values into the map.
                    put("employeeId", MemberManager.getInstane()!!.loginBean?.id)
                    put("mobile", MemberManager.getInstane()!!.loginBean?.mobile)
                }
                RetrofitClient.instance!!.sysApi!!.logoff(RequestBodyUtil.getRequestBody(hashMap))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<Any?>() {
                            override fun onSuccees(msg: String) {
                                disMissLoadingDialog()
                            }

                            override fun onFailure(t: BaseObjectBean<Any?>) {
                                disMissLoadingDialog()
                                ToastUtil.showBottomError(mCxt, t.msg)
                            }

                            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                                ToastUtil.showNetError(mCxt)
                                disMissLoadingDialog()
                            }

                            override fun onSuccees(t: BaseObjectBean<Any?>) {
                                disMissLoadingDialog()
                                ToastUtil.showAtCenter(mCxt, "账号已注销")
                                // Login state is cleared before any screen closes. The static
                                // settingActivity and mainActivity references are finished only
                                // when they are set, and the login screen is started last.
                                LoginUtils.wxUnLogin(activity)
                                MemberManager.getInstane()!!.logout()
                                finish()
                                SettingActivity.settingActivity?.finish()
                                MainActivity.mainActivity?.finish()
                                val intent= Intent(mCxt,LoginActivity::class.java)
                                startActivity(intent)
                            }
                        })
            }) {

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_destroyaccount
    }
}
