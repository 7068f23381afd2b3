/*
 * Lets a signed-in user pick which organization to enter. It loads the current user from the
 * server, shows a masked phone number, and fills the org list behind the RecyclerView's adapter.
 * Tapping a row sends that org's ids to a token refresh request. The returned login data replaces
 * the session in MemberManager and restarts the app at MainActivity. initView must run before
 * initData's callback, because that callback writes into tv_1 and adapter through null-safe calls
 * and skips them if they are unset.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.adapter.RuleAdapter
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.view.SpaceItemDecoration
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RuleSelectActivity : BaseBinderActivity() {
    private var recyclerView: RecyclerView? = null
    override fun getLayoutId(): Int {
        return R.layout.act_ruleselect
    }

    override fun getUmengPageName(): String {
        return "角色选择"
    }

    private var iv_back: ImageView? = null
    private var tv_1: TextView? = null
    private var loginBean: LoginBean? = null
    private var adapter: RuleAdapter? = null
    /**
     * The adapter is built with this list in initView; initData appends server orgs to it and then
     * calls notifyDataSetChanged so the rows appear.
     */
    private val ruleSelectBeanList: MutableList<LoginBean.OrgListBean> = ArrayList()
    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        iv_back = findViewById<ImageView>(R.id.iv_back)
        tv_1 = findViewById(R.id.tv_1)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(mCxt)
        recyclerView?.addItemDecoration(
            SpaceItemDecoration(resources.getDimension(R.dimen.dp_15).toInt())
        )
        adapter = RuleAdapter(R.layout.item_ruleuser_select, ruleSelectBeanList)
        recyclerView?.adapter = adapter
        // The clicked position indexes ruleSelectBeanList directly, so it is only valid while the
        // list matches what the adapter shows.
        adapter?.setOnItemClickListener { adapter, view, position: Int -> setSelect(position) }
        iv_back?.setOnClickListener { finish() }
    }

    /**
     * Records the chosen org in MemberManager before the network call, then asks the server for a
     * token scoped to that org. No navigation happens if the response carries no data.
     */
    fun setSelect(position: Int) {
        val bean = ruleSelectBeanList[position]
        MemberManager.getInstane()!!.selectEdRule(bean)
        val map = HashMap<String, Any?>()
        map["channelId"] = bean.channelId
        map["channelName"] = bean.channelName
        map["companyId"] = bean.companyId
        map["companyName"] = bean.companyName
        map["functionType"] = bean.roleType
        map["hierarchy"] = bean.hierarchy
        map["roleId"] = bean.roleId
        // Shop fields go into the request only when the org has a non-empty shop id; otherwise the
        // keys are left out entirely rather than sent as null.
        if (bean.shop?.id?.isNotEmpty() == true) {
            map["shopId"] = bean.shop?.id
            map["shopName"] = bean.shop?.name
        }
        RetrofitClient.getInstance()!!.getSysApi()!!
            .refreshToken(RequestBodyUtil.getRequestBody(map))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<JsonObject?>() {
                override fun onSuccees(t: BaseObjectBean<JsonObject?>) {
                    if (t.data != null) {
                        // The JsonObject is turned back into text, parsed by Gson into a
                        // LoginBean, and passed to login together with that same raw JSON string.
                        val bean = Gson().fromJson(t.data.toString(), LoginBean::class.java)
                        MemberManager.getInstane()!!.login(bean, t.data.toString())
                        MemberManager.getInstane()!!.setHeadquarters()
                        val intent = Intent(this@RuleSelectActivity, MainActivity::class.java)
                        // CLEAR_TASK with NEW_TASK removes this screen and everything under it
                        // from the task, so Back from MainActivity cannot return to the org
                        // picker.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }

                // The string overload of onSuccees shows its message in a RepeatDialog instead of
                // navigating.
                override fun onSuccees(msg: String) {
                    RepeatDialog(this@RuleSelectActivity, msg).show()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    ToastUtil.showNetError(mCxt)
                }

                override fun onFailure(t: BaseObjectBean<JsonObject?>) {
                    ToastUtil.showAtCenter(mCxt, t.msg)
                }
            })
    }

    override fun initData() {
        super.initData()
        RetrofitClient.getInstance()!!.getSysApi()!!.getCurrentLoginUser()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<LoginBean?>() {
                override fun onSuccees(t: BaseObjectBean<LoginBean?>) {
                    if (t.data != null) {
                        loginBean = t.data
                        // A null mobile counts as length 0, so masking and the styled header
                        // happen only for numbers of at least 11 characters.
                        if ((if (loginBean!!.mobile != null) loginBean!!.mobile!!.length else 0) >= 11) {
                            // Masked number: first 3 digits, "****", digits from index 7 on
                            val mobileStr: String =
                                loginBean!!.mobile!!.substring(0, 3) + "****" + loginBean!!.mobile!!
                                    .substring(7)
                            val builder: SpannableString = SpannableString(
                                "+86" + mobileStr + " 已在以下组织绑定了账号，你可以进入以下任一组织"
                            )
                            val styleSpan = StyleSpan(Typeface.BOLD)
                            // The span covers 0 to 14, which is "+86" plus an 11-digit masked
                            // number: "13812345678" becomes "+86138****5678", 3 + 11 = 14
                            // characters. Longer numbers are only partly styled.
                            builder.setSpan(styleSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val colorSpan: ForegroundColorSpan =
                                ForegroundColorSpan(Color.parseColor("#262626"))
                            builder.setSpan(colorSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            tv_1?.text = builder
                        }
                        // An empty or null orgList leaves the list and adapter untouched.
                        if (t.data!!.orgList != null && t.data!!.orgList!!.isNotEmpty()) {
                            // The single-org flag and position title are written to companion
                            // fields. These are class-level, not per instance, so they hold the
                            // values from the latest load on any RuleSelectActivity.
                            isSingleOrg = t.data!!.orgList!!.size == 1
                            positonTitle = t.data!!.positionTitle ?: ""
                            ruleSelectBeanList.addAll(t.data!!.orgList!!)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onSuccees(msg: String) {
                    RepeatDialog(this@RuleSelectActivity, msg).show()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    ToastUtil.showNetError(mCxt)
                }

                override fun onFailure(t: BaseObjectBean<LoginBean?>) {
                    ToastUtil.showAtCenter(mCxt, t.msg)
                }
            })
    }

    companion object {
        private var isSingleOrg = false

        private var positonTitle: String  = ""
    }
}
