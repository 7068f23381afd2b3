/*
 * Shows the logged-in user's organization roles as a list inside a navigation drawer and lets the
 * user switch to another role. Only the two-argument constructor inflates the layout and builds
 * the list and adapter. setActivity then supplies the activity and drawer, and starts loading the
 * roles from the server. initData fills the list and highlights the stored role. Picking a
 * different row calls setSelect, which saves that role, requests a refreshed login for it and
 * restarts MainActivity in a new task.
 */
package com.dallevan.workbench.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.adapter.RuleAdapter
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserSelectView : LinearLayout {

    private var mainActivity: MainActivity? = null
    private var recyclerView: RecyclerView? = null
    private var drawerLayout: DrawerLayout? = null
    private var adapter: RuleAdapter? = null
    private var loginBean: LoginBean? = null
    /**
     * The adapter is built on this same list, so items added to it appear after
     * notifyDataSetChanged without passing the list again.
     */
    private val ruleSelectBeanList: MutableList<LoginBean.OrgListBean> = ArrayList()
    /**
     * Index of the highlighted row. It stays 0 when the stored role is not found, so the first row
     * is highlighted in that case.
     */
    private var selectedPosition = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Call this before any row is tapped, because the click handler and the request callbacks use
     * mainActivity and drawerLayout.
     */
    fun setActivity(mainActivity: MainActivity, drawerLayout: DrawerLayout?) {
        this.mainActivity = mainActivity
        this.drawerLayout = drawerLayout
        initData()
    }


    private fun initView(context: Context) {
        val inflate = inflate(context, R.layout.ui_user_select_view, this)
        recyclerView = inflate.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(SpaceItemDecoration(resources.getDimension(R.dimen.dp_15).toInt()))
        adapter = RuleAdapter(R.layout.item_ruleuser_select, ruleSelectBeanList)
        recyclerView?.setAdapter(adapter)
        // Tapping the row that is already selected only closes the drawer. For example, with row 0
        // selected, tapping row 2 highlights row 2, closes the drawer and then switches to that
        // role.
        adapter?.setOnItemClickListener { _, _, position ->
            if (selectedPosition == position) {
                drawerLayout?.closeDrawers()
            } else {
                selectedPosition = position
                adapter?.setP(position)
                adapter?.notifyDataSetChanged()
                drawerLayout?.closeDrawers()
                setSelect(position)
            }
        }

    }

    /**
     * position must be a valid index into ruleSelectBeanList. The role is saved in MemberManager
     * before the request is sent, so the saved role changes even when the request fails.
     */
    fun setSelect(position: Int) {
        val ruleUserSelectBean: LoginBean.OrgListBean = ruleSelectBeanList[position]!!
        MemberManager.getInstane()!!.selectEdRule(ruleUserSelectBean)
        val map: MutableMap<String?, Any?> = HashMap()
        map["channelId"] = ruleUserSelectBean.channelId
        map["channelName"] = ruleUserSelectBean.channelName
        map["companyId"] = ruleUserSelectBean.companyId
        map["companyName"] = ruleUserSelectBean.companyName
        // The server's functionType field is filled from the role's roleType.
        map["functionType"] = ruleUserSelectBean.roleType
        map["hierarchy"] = ruleUserSelectBean.hierarchy
        map["roleId"] = ruleUserSelectBean.roleId
        // Shop fields are sent only when the shop has a non-empty id. A null shop, a null id or an
        // empty id leaves both keys out of the map.
        if (ruleUserSelectBean.shop?.id?.isNotEmpty() == true) {
            map["shopId"] = ruleUserSelectBean.shop?.id
            map["shopName"] = ruleUserSelectBean.shop?.name
        }
        // The request runs on the IO scheduler, and results are delivered on the main thread
        // because the callbacks show dialogs and start an activity.
        RetrofitClient.getInstance()!!.sysApi!!.refreshToken(RequestBodyUtil.getRequestBody(map)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<JsonObject>() {
            override fun onSuccees(t: BaseObjectBean<JsonObject>) {
                if (t.data != null) {
                    // The response data is parsed into a LoginBean, and its raw JSON text is also
                    // passed to login.
                    val bean = Gson().fromJson<LoginBean>(t.data.toString(), LoginBean::class.java)
                    MemberManager.getInstane()!!.login(bean, t.data.toString())
                    MemberManager.getInstane()!!.setHeadquarters()
                    mainActivity?.isQiehuan = true
                    // Restart the main screen with the newly selected role
                    val intent = Intent(mainActivity, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK finishes the current task's activities, so
                    // MainActivity starts fresh under the new role.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    mainActivity?.startActivity(intent)
                }
            }

            // This overload receives only a message string, which is shown in a dialog. It
            // dereferences mainActivity, so setActivity must have run.
            override fun onSuccees(msg: String) {
                RepeatDialog(mainActivity!!, msg).show()
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                ToastUtil.showNetError(mainActivity)
            }

            override fun onFailure(t: BaseObjectBean<JsonObject>) {
                ToastUtil.showAtCenter(mainActivity, t.msg)
            }
        })
    }


    private fun initData() {
        RetrofitClient.getInstance()!!.sysApi!!.getCurrentLoginUser().subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : BaseObserver<LoginBean>() {
            override fun onSuccees(t: BaseObjectBean<LoginBean>) {
                if (t.data != null) {
                    loginBean = t.data
                    // A null or empty orgList leaves the list empty and the selection unchanged.
                    if (t.data!!.orgList?.isNotEmpty() == true) {
                        // True only when the user has exactly one organization.
                        isSingleOrg = t.data!!.orgList!!.size == 1
                        positonTitle = t.data!!.positionTitle ?: ""
                        ruleSelectBeanList.addAll(t.data!!.orgList!!)
                        val ruleSelectBean: LoginBean.OrgListBean? = MemberManager.getInstane()!!.getSelectRule()
                        // Locate the currently selected role in the list
                        for (i in 0 until ruleSelectBeanList.size) {
                            // A row matches the stored role when roleType, channelId, companyId
                            // and hierarchy are all equal. The first matching row wins.
                            if (ruleSelectBeanList[i]?.roleType == ruleSelectBean?.roleType
                                && ruleSelectBeanList[i]?.channelId == ruleSelectBean?.channelId
                                && ruleSelectBeanList[i]?.companyId == ruleSelectBean?.companyId
                                && ruleSelectBeanList[i]?.hierarchy == ruleSelectBean?.hierarchy
                            ) {
                                selectedPosition = i
                                break
                            }
                        }
                        adapter?.setP(selectedPosition)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onSuccees(msg: String) {
                RepeatDialog(mainActivity!!, msg).show()
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                ToastUtil.showNetError(context)
            }

            override fun onFailure(t: BaseObjectBean<LoginBean>) {
                ToastUtil.showAtCenter(context, t.msg)
            }
        })
    }


    companion object {
        /**
         * These values are held in the companion object, so they are shared by every instance of
         * this view. initData overwrites them on each successful load.
         */
        private var isSingleOrg: Boolean = false
        private var positonTitle = ""
    }
}
