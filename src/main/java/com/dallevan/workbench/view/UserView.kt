/*
 * Shows the signed-in user's profile panel and routes taps on its rows to screens, web pages,
 * logout, cache clearing, QR scanning and WeChat invitation sharing. The panel shows the name,
 * avatar, company and role label from MemberManager, the cache size, and a list of organizations
 * fetched from the server. The two-argument constructor inflates the layout, wires every clickable
 * view to this class's onClick and fills the text from MemberManager's cached data. The server
 * fetch waits until setActivity supplies the host MainActivity, and several handlers use
 * mainActivity with !!, so setActivity must run before those rows are tapped. ruleSelectBeanList
 * is shared by reference with RuleAdapter, so the list refreshes when items are appended to it and
 * the adapter is notified.
 */
package com.dallevan.workbench.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.DownloadActivity
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.adapter.RuleAdapter
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.loginreg.ChangePhoneActivity
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

/**
 * Acts as its own click listener, so a single onClick handles every row by matching the view id.
 */
class UserView : LinearLayout, View.OnClickListener {


    private var loginBean: LoginBean? = null

    private var ll_grxx: LinearLayout? = null
    private var ll_wdcgx: LinearLayout? = null
    private var ll_mmxg: LinearLayout? = null
    private var ll_yjfk: LinearLayout? = null
    private var ll_bzzx: LinearLayout? = null
    private var ll_hcql: LinearLayout? = null
    private var ll_wdmp: RelativeLayout? = null
    private var ll_yqwg: RelativeLayout? = null
    private var ll_xzzx: LinearLayout? = null
    private var tv_hc: TextView? = null
    private var im_setting: ImageView? = null
    private var im_user: ImageView? = null
    private var im_scan: ImageView? = null
    private var tv_user: TextView? = null
    private var tv_rule: TextView? = null
    private var tv_company: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var mainActivity: MainActivity? = null
    private var drawerLayout: DrawerLayout? = null
    private var adapter: RuleAdapter? = null
    /**
     * RuleAdapter gets this exact list instance, and initData appends into it in place. Replacing
     * the list with a new instance would leave the adapter showing the old one.
     */
    private var ruleSelectBeanList = mutableListOf<LoginBean.OrgListBean>()

    /**
     * These values are shared by every UserView instance and are set only by a successful initData
     * that returns a non-empty org list.
     */
    companion object {
        private var isS = false
        private var positonTitle = ""
    }

    /**
     * This constructor does not call initView, so all view fields stay null and the ?. calls below
     * do nothing for a view built this way.
     */
    constructor(context: Context?) : super(context)
    /**
     * This is the constructor used for XML inflation; the layout and listeners are ready as soon
     * as it returns.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Stores the activity that dialogs, permission requests, scanning and sharing need, then
     * starts the fetch. Each call fetches again and appends the orgs again, because initData never
     * clears the list.
     */
    fun setActivity(mainActivity: MainActivity, drawerLayout: DrawerLayout?) {
        this.mainActivity = mainActivity
        this.drawerLayout = drawerLayout
        initData()
    }

    private fun initView(context: Context) {
        // Passing this as the root attaches the layout directly to this LinearLayout, so the
        // lookups below search the attached views.
        val inflate = inflate(context, R.layout.ui_user_view, this)
        ll_grxx = inflate.findViewById(R.id.ll_grxx)
        ll_wdcgx = inflate.findViewById(R.id.ll_wdcgx)
        ll_mmxg = inflate.findViewById(R.id.ll_mmxg)
        ll_yjfk = inflate.findViewById(R.id.ll_yjfk)
        ll_bzzx = inflate.findViewById(R.id.ll_bzzx)
        ll_hcql = inflate.findViewById(R.id.ll_hcql)
        ll_wdmp = inflate.findViewById(R.id.ll_wdmp)
        ll_yqwg = inflate.findViewById(R.id.ll_yqwg)
        ll_xzzx = inflate.findViewById(R.id.ll_xzzx)
        tv_hc = inflate.findViewById(R.id.tv_hc)
        im_setting = inflate.findViewById(R.id.im_setting)
        im_user = inflate.findViewById(R.id.im_user)
        im_scan = inflate.findViewById(R.id.im_scan)
        tv_user = inflate.findViewById(R.id.tv_user)
        tv_rule = inflate.findViewById(R.id.tv_rule)
        tv_company = inflate.findViewById(R.id.tv_company)
        recyclerView = inflate.findViewById(R.id.recyclerView)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The spacing comes from the dp_30 dimension in pixels, truncated to an int.
        recyclerView?.addItemDecoration(
            SpaceItemDecoration(
                resources.getDimension(R.dimen.dp_30).toInt()
            )
        )
        adapter = RuleAdapter(R.layout.item_ruleuser_select, ruleSelectBeanList)
        recyclerView?.adapter = adapter
        im_setting?.setOnClickListener(this)
        ll_grxx?.setOnClickListener(this)
        ll_wdcgx?.setOnClickListener(this)
        ll_hcql?.setOnClickListener(this)
        ll_yjfk?.setOnClickListener(this)
        ll_bzzx?.setOnClickListener(this)
        ll_mmxg?.setOnClickListener(this)
        ll_wdmp?.setOnClickListener(this)
        ll_yqwg?.setOnClickListener(this)
        ll_xzzx?.setOnClickListener(this)
        im_scan?.setOnClickListener(this)
        // The panel is filled from locally held member data before any network call, so it is not
        // blank while the fetch runs.
        setUpDataView()
        getCache()
    }

    private fun initData() {
        // The call runs on the io scheduler, and the callbacks run on the main thread because they
        // touch views and the adapter.
        RetrofitClient.instance!!.sysApi!!.getCurrentLoginUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<LoginBean>() {
                override fun onSuccees(t: BaseObjectBean<LoginBean>) {
                    // When data is null, the panel and the list are left unchanged.
                    t.data?.let { loginBean ->
                        this@UserView.loginBean = loginBean
                        val orgList = loginBean.orgList
                        // A null or empty orgList skips the whole update, so isS and positonTitle
                        // keep any earlier values.
                        if (orgList?.isNotEmpty() == true) {
                            // For example, a single org gives true, and three orgs give false.
                            isS = orgList!!.size == 1
                            positonTitle = loginBean.positionTitle ?: ""
                            ruleSelectBeanList.addAll(loginBean.orgList!!)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }

                // This overload receives only a message, which is shown in a RepeatDialog bound to
                // mainActivity, so mainActivity must already be set.
                override fun onSuccees(msg: String) {
                    RepeatDialog(mainActivity!!, msg).show()
                }

                // Every thrown failure gets the same network toast; isNetWorkError is not
                // consulted.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    ToastUtil.showNetError(context)
                }

                // A failure reported by the server shows the response's own msg.
                override fun onFailure(t: BaseObjectBean<LoginBean>) {
                    ToastUtil.showAtCenter(context, t.msg)
                }
            })
    }

    /**
     * This method is public, so it can be called again to redraw the panel from MemberManager
     * after its data changes.
     */
    fun setUpDataView() {
        tv_user?.text = MemberManager.instane!!.loginBean?.name ?: ""
        ImageLoader.loadAvatarImage(
            context,
            MemberManager.instane!!.loginBean?.avatar,
            im_user
        )

        // Hierarchy "3" prefers companyNickname, and any other value (or null) prefers the shop
        // name; both branches fall back to channelName. For example, hierarchy "3" with a null
        // nickname and channelName "North" shows "North".
        val company =
            if (MemberManager.instane!!.selectRule?.hierarchy == "3") MemberManager.instane!!.selectRule?.companyNickname
                ?: MemberManager.instane!!.selectRule?.channelName
            else MemberManager.instane!!.selectRule?.shop?.name
                ?: MemberManager.instane!!.selectRule?.channelName
        tv_company?.text = company
        // An empty positionTitle counts as absent, so roleName is used instead. If both are null,
        // the label is "".
        tv_rule?.text =
            (if (MemberManager.instane!!.loginBean?.positionTitle?.isNotEmpty() == true)
                MemberManager.instane!!.loginBean?.positionTitle
            else MemberManager.instane!!.selectRule?.roleName) ?: ""
    }

    override fun onClick(v: View?) {
        // A null view or an unmatched id falls through and does nothing.
        when (v?.id) {
            R.id.im_scan -> {
                // The loading dialog stays up during the permission flow and is dismissed in the
                // request callback, whatever the outcome.
                DialogUtils.showMyDialog(context, 5)
                // Storage permissions (the PermissionUtils.external array, spread in) and the
                // camera are requested together. Scanning starts only if every permission is
                // granted; otherwise nothing more happens.
                PermissionX.init(mainActivity)
                    .permissions(*PermissionUtils.external, Manifest.permission.CAMERA)
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(
                            deniedList,
                            "需要申请相机权限",
                            "同意",
                            "拒绝"
                        )
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            "您需要到设置开启权限",
                            "确定",
                            "拒绝"
                        )
                    }
                    .request { allGranted, grantedList, deniedList ->
                        DialogUtils.dismissMyDialong()
                        if (allGranted) {
                            val options =
                                HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0)
                                    .create()
                            ScanUtil.startScan(mainActivity, 5555, options)
                        }
                    }
            }

            R.id.im_setting -> {
                context.startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.ll_xzzx ->
                context.startActivity(Intent(context, DownloadActivity::class.java))
            R.id.ll_bzzx ->
                WebActivity.forward4(context, "", "https://support.qq.com/products/YOUR_PRODUCT_ID/")
            // The steps below run only after the user confirms the dialog.
            R.id.ll_wdcgx -> {
                DialogUtlis.showMessage(mainActivity, "退出登录？") {
                    StatisticsUtils.create(
                        "退出登录",
                        mainActivity!!.localClassName,
                        false
                    )
                    MemberManager.instane!!.logout()
                    // Finishing the host activity after starting LoginActivity removes it from the
                    // back stack behind the login screen.
                    context.startActivity(Intent(context, LoginActivity::class.java))
                    mainActivity?.finish()
                }
            }
            R.id.ll_yjfk -> WebActivity.forward(
                context,
                "意见反馈",
                HostManager.h5Host + "/login/feedback"
            )
            R.id.ll_grxx ->
                WebActivity.forward2(context, "", HostManager.h5Host + "/me/page?isBackDark=1&isHiddenNav=1", true)
            // Opens ChangePhoneActivity with the boolean extra isChange set to true.
            R.id.ll_mmxg -> {
                val activityForward = Intent(context, ChangePhoneActivity::class.java)
                activityForward.putExtra("isChange", true)
                context.startActivity(activityForward)
            }
            // clearAllCache is called on the main thread before the delay is posted. The 1000 ms
            // delay only keeps the loading dialog up for a fixed time; it does not wait on the
            // clearing.
            R.id.ll_hcql -> {
                StatisticsUtils.create(
                    "缓存清理",
                    mainActivity!!.localClassName,
                    false
                )
                mainActivity?.showLoadingDialog()
                CacheDataManager.clearAllCache(App.cxt as Context)
                // A Handler on the main looper runs the callback on the UI thread; it needs
                // mainActivity to be non-null.
                Handler(mainActivity!!.mainLooper).postDelayed({
                    mainActivity?.disMissLoadingDialog()
                    // The cache size is read again so the label shows the size after clearing.
                    ToastUtil.show(context, "已清除缓存！")
                    getCache()
                }, 1000)

            }
            R.id.ll_wdmp -> {
                WebActivity.forward2(context, "", HostManager.h5Host+"/me/myCard?isBackDark=1&isHiddenNav=1",true)
            }
            R.id.ll_yqwg -> {
                StatisticsUtils.create(
                    "邀请瓦工",
                    mainActivity!!.localClassName,
                    false
                )
                // The names are URL-encoded as UTF-8, so a name like "A B" becomes inviterName=A+B
                // and non-ASCII text becomes %XX escapes. channelId and companyId are inserted as
                // they are, and a null id appears as the text "null".
                var url : String
                val loginBean = MemberManager.instane!!.loginBean
                try{
                    val enname = URLEncoder.encode(loginBean?.name ?: "", "UTF-8")
                    val companyname = URLEncoder.encode(loginBean?.companyName ?: "", "UTF-8")
                    val param = "inviterName=${enname}" +
                            "&inviterId=${loginBean?.channelId}" +
                            "&companyName=${companyname}" +
                            "&companyId=${loginBean?.companyId}"
                    url = HostManager.h5Host + "/bricklayer?${param}"
                }catch (e:Exception){
                    e.printStackTrace()
                    url = HostManager.h5Host + "/bricklayer?"
                }
                val app = UMWeb(url)
                app.title = "示例家居，把复杂留给自己，把简单美好留给用户"
                // The description uses the member's name, or a fixed fallback when the name is
                // null.
                app.description = "${MemberManager.instane!!.loginBean?.name ?: "示例家居"}邀请您入驻"
                // The share thumbnail is the app's launcher icon.
                app.setThumb(UMImage(context, R.mipmap.ic_launcher))
                // The invitation is shared to WeChat only, from mainActivity. Start and success
                // callbacks are ignored, and only errors and cancellations show a toast.
                ShareAction(mainActivity)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(app)
                    .setCallback(object : UMShareListener {
                        override fun onStart(share_media: SHARE_MEDIA) {
                        }

                        override fun onResult(share_media: SHARE_MEDIA) {
                        }

                        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                            ToastUtil.showAtCenter(context, "分享错误")
                        }

                        override fun onCancel(share_media: SHARE_MEDIA) {
                            ToastUtil.showAtCenter(context, "分享已取消")
                        }
                    })
                    .share()
            }
        }
    }

    /**
     * Called at construction and after cache clearing. Any exception is printed, and the label
     * keeps its previous text.
     */
    private fun getCache() {
        try {
            tv_hc?.text = CacheDataManager.getTotalCacheSize(App.cxt as Context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
