/*
 * Shows the signed-in user's profile page and its actions. initView binds the views, sets up a
 * wrapping label list and a seven-column sign-in grid, and sends taps to onClick. Each onResume
 * redraws name, avatar, company and role from the cached MemberManager state, then getInvite
 * starts separate requests for the invite setup, employee details, the points switch and sign-in
 * days; their RxJava results land on the main thread in any order. Those results fill shared state
 * (mList2, list, employeeBean, inviteeCode) that later taps read, so the label link, business card
 * and invite share reflect the last responses. Longer flows are chained callbacks: an avatar
 * change goes from permission to gallery, upload, avatar update, user refetch and redraw, and the
 * card goes from share record to code generation to Card2Dialog.
 */
package com.dallevan.workbench.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.model.OpenRecord
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.DownloadActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.adapter.EmployeeLabelAdapter
import com.dallevan.workbench.adapter.IntegralAdapter
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.CardBean
import com.dallevan.workbench.bean.EmployeeBean
import com.dallevan.workbench.bean.EmployeeLabelBean
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.InviteBean
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.bean.SystemConfigBean
import com.dallevan.workbench.bean.guide.GuideDataBean
import com.dallevan.workbench.bean.invite.IntegralBean
import com.dallevan.workbench.constants.SDKConstants
import com.dallevan.workbench.dialog.Card2Dialog
import com.dallevan.workbench.dialog.GuideDialog
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.dialog.Sign2Dialog
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.GlideEngine
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.util.ument.LoginUtils
import com.dallevan.workbench.util.StrUtils
import com.dallevan.workbench.view.DialogUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.hw.common.base.BaseActivity
import com.hw.common.base.BaseFragment
import com.hw.common.bean.BaseArrayBean
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.ImageLoader
import com.hw.common.utils.toastUtils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.permissionx.guolindev.PermissionX
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tencent.mmkv.MMKV
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * Describe: 我的
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set to true by changeUserRule when a CHANGE_USER_DATA event arrives.
     */
    private var isRefreshOnResume = false
    private var ll_user: LinearLayout? = null
    /**
     * Employee details from the personalInfoSelect request in getInvite, and null until that
     * request succeeds. saveErweima2 reads it to fill the business card, so card fields taken from
     * it stay null until then.
     */
    private var employeeBean: EmployeeBean? = null

    private var ll_wdfw: LinearLayout? = null
    private var ll_wdcgx: LinearLayout? = null
    private var ll_kcxx: LinearLayout? = null
    private var ll_yjfk: LinearLayout? = null
    private var ll_bzzx: LinearLayout? = null
    private var ll_hcql: LinearLayout? = null
    private var ll_wdmp: RelativeLayout? = null
    private var ll_wdry: RelativeLayout? = null
    private var ll_xzzx: LinearLayout? = null
    private var ll_yqrz: LinearLayout? = null
    private var ll_1: LinearLayout? = null

    private var im: ImageView? = null

    private var tv_hc: TextView? = null
    private var tv_jfqd: TextView? = null
    private var tv_gdqd: TextView? = null
    private var im_setting: ImageView? = null

    private var im_user: ImageView? = null
    private var im_scan: ImageView? = null
    private var iv_erweima: ImageView? = null
    private var tv_user: TextView? = null

    private var tv_rule: TextView? = null
    private var tv_company: TextView? = null
    private var recyclerV: RecyclerView? = null
    private var labelAdapter: EmployeeLabelAdapter? = null
    /**
     * Backing list for the label row: the employee's labels followed by one placeholder item that
     * getInvite always appends last, which the item click listener relies on.
     */
    private val mList2 = mutableListOf<EmployeeLabelBean>()

    private var recyclerV2: RecyclerView? = null
    private var integralAdapter: IntegralAdapter? = null
    /**
     * Sign-in entries from getPoint, one per grid cell; each entry's status and todayFlag decide
     * whether a tap on it signs in.
     */
    private val list = mutableListOf<IntegralBean>()
    /**
     * Looks up every view first, because the adapters and click listeners set up below are
     * attached through these fields, which stay null if an id is missing from the layout.
     */
    override fun initView(view: View) {
        ll_user = view.findViewById(R.id.ll_user)
        ll_wdfw = view.findViewById(R.id.ll_wdfw)
        ll_wdcgx = view.findViewById(R.id.ll_wdcgx)
        ll_kcxx = view.findViewById(R.id.ll_kcxx)
        ll_yjfk = view.findViewById(R.id.ll_yjfk)
        ll_bzzx = view.findViewById(R.id.ll_bzzx)
        ll_hcql = view.findViewById(R.id.ll_hcql)
        ll_wdmp = view.findViewById(R.id.ll_wdmp)
        ll_wdry = view.findViewById(R.id.ll_wdry)
        ll_xzzx = view.findViewById(R.id.ll_xzzx)
        ll_yqrz = view.findViewById(R.id.ll_yqrz)
        ll_1 = view.findViewById(R.id.ll_1)

        im = view.findViewById(R.id.im)

        tv_hc = view.findViewById(R.id.tv_hc)
        tv_jfqd = view.findViewById(R.id.tv_jfqd)
        tv_gdqd = view.findViewById(R.id.tv_gdqd)
        im_setting = view.findViewById(R.id.im_setting)

        im_user = view.findViewById(R.id.im_user)
        im_scan = view.findViewById(R.id.im_scan)
        iv_erweima = view.findViewById(R.id.iv_erweima)
        tv_user = view.findViewById(R.id.tv_user)

        tv_rule = view.findViewById(R.id.tv_rule)


        tv_company = view.findViewById(R.id.tv_company)

        recyclerV = view.findViewById(R.id.recyclerV)
        recyclerV2 = view.findViewById(R.id.recyclerV2)

        // Makes the status bar transparent with dark icons and uses the view with id ll_titlt_mine
        // as the title bar, so the header is not drawn under the status bar.
        ImmersionBar.with(this)
            .statusBarColor(R.color.trans)
            .titleBar(R.id.ll_titlt_mine)
            .statusBarDarkFont(true).init()

        labelAdapter = EmployeeLabelAdapter(R.layout.recycler_label_item, mList2)
        // Flexbox in ROW direction with WRAP lets labels of different widths flow left to right
        // and continue on the next line instead of scrolling.
        recyclerV?.layoutManager =
            FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        recyclerV?.adapter = labelAdapter
        recyclerV?.itemAnimator = DefaultItemAnimator()
        // Only the last position, the placeholder appended in getInvite, opens the label editing
        // web page; taps on real labels do nothing. With an empty list, size - 1 is -1 and no
        // position matches.
        labelAdapter?.setOnItemClickListener { adapter, v, i ->
            if (i == mList2.size - 1) {
                WebActivity.forward(mCxt, "个人标签", HostManager.getH5Host() + "/me/user/userLabel")
            }
        }
        integralAdapter = IntegralAdapter(R.layout.recycler_integral_item, list)
        // Seven columns, so the sign-in entries fill rows of seven; for example 7 entries take
        // exactly one row and 10 entries take a second row with 3 cells.
        val manager = GridLayoutManager(context, 7)
        recyclerV2?.layoutManager = manager
        recyclerV2?.adapter = integralAdapter
        recyclerV2?.itemAnimator = DefaultItemAnimator()
        // Signs in only for an entry that is not yet signed (status other than 1) and is marked as
        // today (todayFlag 1). The 0-based position becomes a 1-based day, so a tap on position 2
        // sends day 3 with that entry's points.
        integralAdapter?.setOnItemClickListener { adapter, v, i ->
            if (list.get(i).status != 1 && list.get(i).todayFlag == 1) {
                integalSign(i + 1, list.get(i).points)
            }
        }

        im_setting?.setOnClickListener(this)
        ll_user?.setOnClickListener(this)
        ll_wdfw?.setOnClickListener(this)
        ll_wdcgx?.setOnClickListener(this)
        ll_hcql?.setOnClickListener(this)
        ll_yjfk?.setOnClickListener(this)
        ll_bzzx?.setOnClickListener(this)
        ll_kcxx?.setOnClickListener(this)

        ll_wdmp?.setOnClickListener(this)
        ll_wdry?.setOnClickListener(this)
        ll_xzzx?.setOnClickListener(this)
        ll_yqrz?.setOnClickListener(this)

        im_scan?.setOnClickListener(this)
        iv_erweima?.setOnClickListener(this)
        im_user?.setOnClickListener(this)
        tv_gdqd?.setOnClickListener(this)
        // Fills the cache size label once and asks whether the guide dialog should show; both run
        // only when the view is created, not on each resume.
        getCache()
        getGuideData()
    }

    /**
     * Records a SIGN_IN points event for the current user, role and company through addPoints. On
     * success it reloads the grid with getPoint and shows Sign2Dialog with the day and points it
     * was given; on a failed response it shows the server message.
     */
    private fun integalSign(day:Int,point:Int) {
        var map = HashMap<String, Any?>()
        // Each MemberManager.getInstane()!! throws if the manager instance is null; the fields
        // read through ?. may still be null and are then sent as null values.
        map["userId"] = MemberManager.getInstane()!!.loginBean?.id
        map["functionType"] = MemberManager.getInstane()!!.selectRule?.roleType
        map["companyId"] = MemberManager.getInstane()!!.selectRule?.companyId
        map["companyName"] = MemberManager.getInstane()!!.selectRule?.companyName
        map["ruleEventCode"] = "SIGN_IN"
        map["bizType"] = 1
        map["issueChannel"] = 1

        // getRequestBody2 turns the map into the request body; the call runs on the io scheduler
        // and its callbacks run on the main thread, where touching views is allowed.
        RetrofitClient.getInstance()!!.sysApi!!.addPoints(
            RequestBodyUtil.getRequestBody2( map))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any?>() {
                override fun onSuccees(t: BaseObjectBean<Any?>) {
                    getPoint()
                    MLog.v("addPoints",day, point)
                    Sign2Dialog(requireActivity(),day, point).show()
                }

                override fun onSuccees(msg: String) {
                }

                override fun onFailure(t: BaseObjectBean<Any?>) {
                    // Falls back to the fixed failure text when the response has no msg.
                    ToastUtil.show(requireContext(),t?.msg?:"签到失败")
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }
            })
    }

    /**
     * Asks the server for the current user's guide flag and shows GuideDialog only when the flag
     * equals 0; a null body or any other value shows nothing.
     */
    private fun getGuideData() {
        RetrofitClient.getInstance()!!.sysApi!!.getEmployeeInfoByIdMyPageOperationInstructionFlag(
            MemberManager.getInstane()!!.loginBean?.id).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : BaseObserver<GuideDataBean?>() {
            override fun onSuccees(t: BaseObjectBean<GuideDataBean?>) {
                MLog.v("getEmployeeInfoByIdMyPageOperationInstructionFlag", t)
                if (t.data?.mypageOperationInstructionFlag == 0)
                {
                    GuideDialog(requireActivity()).show()
                }
            }

            // The string-only success path shows the message in a RepeatDialog on the hosting
            // activity.
            override fun onSuccees(msg: String) {
                RepeatDialog(getLifecycleActivity()!!, msg!!).show()
            }

            override fun onFailure(p0: BaseObjectBean<GuideDataBean?>) {
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
            }

        })
    }

    /**
     * Redraws the cached profile first so the header is filled at once, then starts the network
     * refresh in getInvite; both run on every resume.
     */
    override fun onResume() {
        super.onResume()
        setUpDataView()
        getInvite()
    }

    /**
     * Showing a hidden fragment again does not call onResume, so this reloads the network data
     * when the fragment becomes visible; the cached header is not redrawn here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getInvite()
        }
    }

    /**
     * Invite code from the invitation config; null whenever inviting is off or not allowed for
     * this role, and read by shareRZ when the invite entry is tapped.
     */
    private var inviteeCode: String? = null
    /**
     * Starts up to four independent calls: the invite config (needs non-empty companyId and
     * roleType), employee details (needs non-empty user id and roleType), the points_enable switch
     * (always) and getPoint. Results arrive in any order and each updates only its own views.
     */
    private fun getInvite() {
        //邀请码
        if (MemberManager.getInstane()!!.selectRule?.companyId?.isNotEmpty() == true && MemberManager.getInstane()!!.selectRule?.roleType?.isNotEmpty() == true) {
            RetrofitClient.getInstance()!!.sysApi!!.invitationStaffConfigCurr(
                MemberManager.getInstane()!!.selectRule?.companyId,
                MemberManager.getInstane()!!.selectRule?.roleType
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object :
                    BaseObserver<InviteBean?>() {
                    override fun onSuccees(t: BaseObjectBean<InviteBean?>) {
                        // Trace: enableAppInvitation "1", enableNonAdministratorInvitation "0" and
                        // roleGroupType other than "manage" clears the code and hides the entry at
                        // once. With roleGroupType "manage" the code is kept, and the entry shows
                        // only if that code is non-empty; enableAppInvitation other than "1"
                        // always hides it.
                        if (t.data?.enableAppInvitation == "1") {
                            if (t.data?.enableNonAdministratorInvitation == "0" && t.data?.roleGroupType != "manage") {
                                inviteeCode = null
                                ll_yqrz?.visibility = View.GONE
                                return
                            }
                            inviteeCode = t.data?.inviteeCode
                        } else {
                            inviteeCode = null
                        }
                        ll_yqrz?.visibility =
                            if (inviteeCode?.isNotEmpty() == true) View.VISIBLE else View.GONE
                    }

                    override fun onSuccees(msg: String) {
                        RepeatDialog(getLifecycleActivity()!!, msg!!).show()
                    }

                    override fun onFailure(p0: BaseObjectBean<InviteBean?>) {

                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                    }

                })
        }
        if (MemberManager.getInstane()!!.loginBean?.id?.isNotEmpty() == true && MemberManager.getInstane()!!.selectRule?.roleType?.isNotEmpty() == true) {
            RetrofitClient.getInstance()!!.sysApi!!.personalInfoSelect(
                MemberManager.getInstane()!!.loginBean?.id,
                MemberManager.getInstane()!!.selectRule?.roleType
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object :
                    BaseObserver<EmployeeBean?>() {
                    override fun onSuccees(t: BaseObjectBean<EmployeeBean?>) {
                        // Replaces the whole label list on each success: clears it, copies the
                        // server labels if there are any, then always appends the placeholder, so
                        // the list is never empty and the placeholder is always last.
                        employeeBean = t.data
                        mList2.clear()
                        if (t.data?.employeeLabels?.isNotEmpty() == true)
                            mList2.addAll(t.data?.employeeLabels!!)
                        mList2.add(EmployeeLabelBean("添加标签"))
                        // setNewData gets the same mList2 instance the adapter already holds, so
                        // the adapter reloads the already updated list.
                        labelAdapter?.setNewData(mList2)

                    }

                    override fun onSuccees(msg: String) {
                        RepeatDialog(getLifecycleActivity()!!, msg!!).show()
                    }

                    override fun onFailure(p0: BaseObjectBean<EmployeeBean?>) {

                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                    }

                })
        }

        // Reads the points_enable setting; the ll_1 section shows only when paramValue equals 1L,
        // and any other value, including null, hides it.
        RetrofitClient.getInstance()!!.sysApi!!.listByParamKey("points_enable").subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            BaseObserver<SystemConfigBean?>() {
            override fun onSuccees(t: BaseObjectBean<SystemConfigBean?>) {
                MLog.v("listByParamKey", t)
                ll_1?.visibility =
                    if (t.data?.paramValue == 1L) View.VISIBLE else View.GONE
            }

            override fun onSuccees(msg: String) {
            }

            override fun onFailure(p0: BaseObjectBean<SystemConfigBean?>) {
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
            }
        })

        getPoint()
    }

    /**
     * Loads the sign-in entries for the current user; nothing is requested when the user id is
     * null or empty.
     */
    private fun getPoint() {
        if (MemberManager.getInstane()!!.loginBean?.id?.isNotEmpty() == true) {
            RetrofitClient.getInstance()!!.sysApi!!.getSignInInfo(
                MemberManager.getInstane()!!.loginBean?.id
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                BaseArrayObserver<IntegralBean?>() {
                override fun onSuccees(t: BaseArrayBean<IntegralBean?>) {
                    // An empty or null array leaves the previous grid and counter as they were;
                    // only a non-empty response replaces them.
                    if (t.data != null && t.data?.isNotEmpty() == true) {
                        list.clear()
                        // filterNotNull drops null entries, so the grid can hold fewer cells than
                        // the server array.
                        list.addAll(t.data!!.filterNotNull())
                        integralAdapter?.setNewData(list)
                        // The number shown is the count of entries with status 1 in the raw array;
                        // for example statuses 1, 1, 0, 1 give 3. null entries count as not
                        // signed.
                        val integer = t.data?.count { it?.status==1 }
                        // Html.fromHtml with a mode flag exists from API 24 (N); older versions
                        // use the single-argument form. The font tag colors only the number.
                        tv_jfqd?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml("已连续签到 <font color='#f7921e'>"+ integer +"</font> 天",Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml("已连续签到 <font color='#f7921e'>"+ integer +"</font> 天")
                        }

                    }
                }

                override fun onSuccees(msg: String) {
                }

                override fun onFailure(p0: BaseArrayBean<IntegralBean?>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }
            })
        }
    }

    /**
     * Fills the header only from data MemberManager already holds, with no network call, so it can
     * run on every resume and after the avatar update.
     */
    private fun setUpDataView() {
        tv_user?.let {
            // Falls back to a fixed placeholder name when the cached user has no name.
            it.text = MemberManager.getInstane()!!.loginBean?.name ?: "示例用户"
        }

        ImageLoader.loadAvatarImage(
            mCxt,
            MemberManager.getInstane()!!.loginBean?.avatar,
            im_user
        )
        // When hierarchy is "3" the company line uses companyNickname, else channelName; for any
        // other hierarchy it uses the shop name, else channelName.
        tv_company?.text = if (MemberManager.getInstane()!!.selectRule?.hierarchy=="3"){
            MemberManager.getInstane()!!.selectRule?.companyNickname ?:  MemberManager.getInstane()!!.selectRule?.channelName
        }else {
            MemberManager.getInstane()!!.selectRule?.shop?.name ?: MemberManager.getInstane()!!.selectRule?.channelName
        }

        tv_rule?.let {
            // The role line prefers a non-empty positionTitle, then roleName, and ends as an empty
            // string when both are missing.
            it.text = if (MemberManager.getInstane()!!.loginBean?.positionTitle?.isNotEmpty() == true){
                MemberManager.getInstane()!!.loginBean?.positionTitle
            }else{
                MemberManager.getInstane()!!.selectRule?.roleName
            } ?: ""
        }
        // Only roleType "8" gets the five-color left-to-right gradient background with 4-pixel
        // rounded corners.
        if (MemberManager.getInstane()!!.selectRule?.roleType == "8") {
            val drawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                    Color.parseColor("#f4d496"),
                    Color.parseColor("#f8e3ba"),
                    Color.parseColor("#fff9ed"),
                    Color.parseColor("#f9e6c2"),
                    Color.parseColor("#ffe5b8")
                )
            )
            drawable.cornerRadius = 4.0f
            drawable.shape = GradientDrawable.RECTANGLE
            tv_rule?.background = drawable
        }
    }

    /**
     * EventBus delivers this on the main thread; only the CHANGE_USER_DATA key has an effect, and
     * every other key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun changeUserRule(eventMsg: EventMsg) {
        if ("CHANGE_USER_DATA" == eventMsg.key) {
            isRefreshOnResume = true
        }
    }

    override fun isAddEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Routes each tap by view id; ids not listed here do nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // Opens the card page through forward2; its query flags are passed on to the web page
            // as written.
            R.id.ll_wdmp -> {
                WebActivity.forward2(mCxt, "", HostManager.getH5Host() + "/me/myCard?isBackDark=1&isHiddenNav=1&isNoBack=1", true)
            }
            R.id.im_setting -> {
                startActivity(Intent(mCxt, SettingActivity::class.java))
            }
            R.id.ll_xzzx -> {
                startActivity(Intent(mCxt, DownloadActivity::class.java))
            }
            // Asks for confirmation first; the first lambda (cancel) does nothing. On confirm it
            // logs the statistics event while the activity is still alive, then clears the session
            // through wxUnLogin and MemberManager.logout, opens LoginActivity, and finally
            // finishes the hosting activity.
            R.id.ll_wdcgx -> {
                DialogUtlis.showMessage(getLifecycleActivity() as BaseActivity?,
                    "退出登录？", "提示", "取消", "确定",
                    {}, {
                        StatisticsUtils.create(
                            "退出登录",
                            requireActivity().localClassName, false
                        )
                       LoginUtils.wxUnLogin(requireActivity() as Activity)

                        MemberManager.getInstane()!!.logout()
                        startActivity(Intent(mCxt, LoginActivity::class.java))
                        requireActivity().finish()
                    })

            }
            R.id.ll_bzzx -> {
                // Opens a fixed external help page through forward4 instead of an H5Host path.
                WebActivity.forward4(mCxt, "", "https://support.qq.com/products/431463/")
            }
            // Shares the invite link built from inviteeCode; the entry is visible only while
            // getInvite has found a non-empty code.
            R.id.ll_yqrz -> { //邀请入职
                shareRZ()
            }
            R.id.ll_yjfk -> { //意见反馈
                WebActivity.forward(
                    mCxt,
                    "意见反馈",
                    HostManager.getH5Host() + "/login/feedback"
                )
            }
            R.id.ll_wdfw -> {
                WebActivity.forward(mCxt, "", HostManager.getH5Host() + "/me/service")
            }
            R.id.ll_kcxx -> {//课程信息
                WebActivity.forward(mCxt, "", HostManager.getH5Host() + "/me/study")
            }
            R.id.ll_wdry -> {//我的荣誉
                WebActivity.forward(mCxt, "", HostManager.getH5Host() + "/me/honor")
            }
            // Logs the statistics event, shows the loading dialog and clears the cache
            // synchronously on the main thread. After a fixed 1000 ms delay it hides the dialog,
            // shows a toast and re-reads the size into tv_hc.
            R.id.ll_hcql -> {//缓存清理
                StatisticsUtils.create(
                    "缓存清理",
                    requireActivity().localClassName, false
                )
                showLoadingDialog()
                CacheDataManager.clearAllCache(App.cxt!!)
                Handler(requireActivity().mainLooper).postDelayed(Runnable {
                    disMissLoadingDialog()
                    ToastUtil.show(getLifecycleActivity(), "已清除缓存！")
                    getCache()
                }, 1000)
            }
            R.id.iv_erweima -> {//生成二维码
                saveErweima()
            }
            // Shows the DialogUtils dialog (type 5) while PermissionX asks for the
            // PermissionUtils.external permissions plus CAMERA. The request callback always
            // dismisses it; only when every permission is granted does HMS Scan Kit start, and the
            // scan result returns to the hosting activity under request code 5555.
            R.id.im_scan -> {//扫码
                DialogUtils.showMyDialog(requireActivity(), 5)
                val mediator =
                    PermissionX.init(getLifecycleActivity())
                        .permissions(*(PermissionUtils.external + Manifest.permission.CAMERA))
                // onExplainRequestReason shows a reason dialog for permissions that were denied
                // once; onForwardToSettings shows a dialog pointing to system settings for
                // permissions that can no longer be asked for.
                mediator.onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "需要申请相机权限", "同意", "拒绝")
                }.onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "您需要到设置开启权限", "确定", "拒绝"
                    )
                }
                mediator.request { allGranted, grantedList, deniedList ->
                    DialogUtils.dismissMyDialong()
                    if (allGranted) {
                        val options =
                            HmsScanAnalyzerOptions.Creator()
                                .setHmsScanTypes(0)
                                .create()
                        ScanUtil.startScan(getLifecycleActivity(), 5555, options)
                    }
                }

            }
            // Same permission flow as the scan entry but with dialog type 3; when all are granted
            // it opens the gallery to pick a new avatar.
            R.id.im_user -> {
                DialogUtils.showMyDialog(requireActivity(), 3)
                val mediator = PermissionX.init(requireActivity())
                    .permissions(*(PermissionUtils.external +Manifest.permission.CAMERA))
                mediator.onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "需要申请相机权限", "同意", "拒绝")
                }.onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "您需要到设置开启权限", "确定", "拒绝"
                    )
                }
                mediator.request { allGranted, grantedList, deniedList ->
                    DialogUtils.dismissMyDialong()
                    if (allGranted){
                        openGally()
                    }
                }

            }
            R.id.tv_gdqd -> {
                WebActivity.forward2(mCxt, "", HostManager.getH5Host()+"/pointsCenter?isBackDark=1&isHiddenNav=1&isNoBack=1")
            }
        }
    }


    /**
     * Asks the package manager for activities that accept ACTION_SEND with plain text in the
     * default category; flags 0 apply no filter, and the list is empty when no app matches.
     */
    fun getShareApps(context: Context): List<ResolveInfo> {
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.type = "text/plain"
        val mApps = context.packageManager.queryIntentActivities(intent, 0)
        return mApps
    }

    /**
     * Shows the cache size string from CacheDataManager; any exception is printed and the label
     * keeps its previous text.
     */
    private fun getCache() {
        try {
            val totalCacheSize = CacheDataManager.getTotalCacheSize(App.cxt!!)
            tv_hc?.text = totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * First step of the business card: records a share (shareType 2) for the current user, role
     * and company, with shop id and name added only when the shop id is non-empty. A non-empty
     * returned id goes to saveErweima2; an empty or null id ends the flow silently.
     */
    private fun saveErweima() {
        var map = HashMap<String, Any?>()

        map["sharer"] = MemberManager.getInstane()!!.loginBean?.id
        map["shareName"] = MemberManager.getInstane()!!.loginBean?.name
        map["shareAccount"] = MemberManager.getInstane()!!.loginBean?.mobile
        map["shareType"] = 2
        map["functionType"] = MemberManager.getInstane()!!.selectRule?.roleType
        map["companyId"] = MemberManager.getInstane()!!.selectRule?.companyId
        map["companyName"] = MemberManager.getInstane()!!.selectRule?.companyName
        if (MemberManager.getInstane()!!.selectRule?.shop?.id?.isNotEmpty() == true) {
            map["shopId"] = MemberManager.getInstane()!!.selectRule?.shop?.id
            map["shopName"] = MemberManager.getInstane()!!.selectRule?.shop?.name
        }
        // This step builds its body with getRequestBody, while the other requests here use
        // getRequestBody2.
        var requestBody = RequestBodyUtil.getRequestBody(map)
        RetrofitClient.getInstance()!!.sysApi!!.cardRecordSave(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String?>() {
                override fun onSuccees(t: BaseObjectBean<String?>) {
                    MLog.v("cardRecordSave", t)
                    if (t.data?.isNotEmpty() == true) {
                        saveErweima2(t.data!!)
                    }
                }

                override fun onSuccees(msg: String) {
                    RepeatDialog(getLifecycleActivity()!!, msg!!).show()
                }

                override fun onFailure(p0: BaseObjectBean<String?>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }
            })
    }

    /**
     * Second step of the business card: asks the server for a code image whose scene is a JSON
     * string of user, company, role, the user's inviteeCode and the share record id from
     * saveErweima. The returned URL and the data held in employeeBean and selectRule are combined
     * into a CardBean shown in Card2Dialog.
     */
    private fun saveErweima2(data: String) {
        var map = HashMap<String, Any?>()
        var map1 = HashMap<String, Any?>()
        map1["id"] = MemberManager.getInstane()!!.loginBean?.id
        map1["userName"] = MemberManager.getInstane()!!.loginBean?.name
        map1["companyId"] = MemberManager.getInstane()!!.selectRule?.companyId
        map1["functionType"] = MemberManager.getInstane()!!.selectRule?.roleType
        map1["fromInviteeCode"] = MemberManager.getInstane()!!.loginBean?.inviteeCode
        map1["cardRecordId"] = data
        map["page"] = "pages/router/router"
        // fastjson serializes map1 into one string, so the whole scene travels as a single field
        // of the outer request.
        map["scene"] = JSON.toJSONString(map1)
        map["type"] = "60"
        map["appId"] = SDKConstants.XCX.APPID
        var requestBody = RequestBodyUtil.getRequestBody2(map)
        RetrofitClient.getInstance()!!.sysApi!!.getCodeByLongSceneAndUpload(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String?>() {
                override fun onSuccees(t: BaseObjectBean<String?>) {
                    MLog.v("getCodeByLongSceneAndUpload", t)
                    var cardBean = CardBean()
                    cardBean.popularizeQrcode = t.data
                    cardBean.avatar = employeeBean?.avatar
                    cardBean.shopName = MemberManager.getInstane()!!.selectRule?.shop?.name
                    // Uses companyNickname when it is non-empty, otherwise companyName.
                    cardBean.companyName =  if (MemberManager.getInstane()!!.selectRule?.companyNickname?.isNotEmpty() == true){
                        MemberManager.getInstane()!!.selectRule?.companyNickname
                    }else{
                        MemberManager.getInstane()!!.selectRule?.companyName
                    }
                    cardBean.shopAddress = employeeBean?.address?.address
                    // Same rule as the header role line: a non-empty positionTitle wins, otherwise
                    // the selected role's roleName.
                    cardBean.roleName = if (employeeBean?.positionTitle?.isNotEmpty() == true) employeeBean?.positionTitle else MemberManager.getInstane()!!.selectRule?.roleName
                    cardBean.name = employeeBean?.name
                    cardBean.mobile = employeeBean?.mobile
                    cardBean.roleType = MemberManager.getInstane()!!.selectRule?.roleType
                    // Uses userCode, falling back to employeeCode only when userCode is null.
                    cardBean.employeeCode = employeeBean?.userCode?:employeeBean?.employeeCode
                    // Labels come from employeeBean, not mList2, so the placeholder item never
                    // reaches the card; a null labelName becomes an empty string.
                    cardBean.labels =  employeeBean?.employeeLabels?.map { it.labelName?:"" }
                    Card2Dialog(requireActivity(), cardBean).show()
                }

                override fun onSuccees(msg: String) {
                    RepeatDialog(getLifecycleActivity()!!, msg!!).show()
                }

                override fun onFailure(p0: BaseObjectBean<String?>) {
                    MLog.v("F爱的色放阿", p0)
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                    MLog.v("F爱的色放阿", e?.message)
                }
            })
    }

    /**
     * Opens the picker for one image, cropped to a 1:1 square with rotation disabled and
     * compressed; the first picked item goes to startShangchuang, and an empty result or a cancel
     * does nothing.
     */
    fun openGally() {
        PictureSelector.create(requireActivity())
            .openGallery(PictureMimeType.ofImage())
            .isWithVideoImage(true)//视频和图片
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isWeChatStyle(true)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .isAndroidQTransform(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isDisplayOriginalSize(true)
            .selectionMode(PictureConfig.SINGLE)
            .maxVideoSelectNum(9)
            .maxSelectNum(1)
            .isCompress(true)
            .synOrAsy(false)
            .minimumCompressSize(2000)
            .showCropFrame(true)
            .isEnableCrop(true)
            .withAspectRatio(1, 1)
            .freeStyleCropMode(0)
            .setCropDimmedColor(Color.parseColor("#55000000"))
            .rotateEnabled(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        val media = result[0]
                        startShangchuang(media)
                    }
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * Uploads the picked image as a multipart part named files with type application/octet-stream
     * and an empty map of extra fields. On success the first returned filePath, or an empty
     * string, goes to saveImg; an empty array stops the flow.
     */
    private fun startShangchuang(result: LocalMedia) {
        // The Android Q copy path is preferred when PictureSelector produced one
        // (isAndroidQTransform is on); otherwise the original path is used, or an empty string.
        var path = if (result?.androidQToPath?.isNotEmpty() == true) {
            result?.androidQToPath
        } else {
            result.path ?: ""
        }
        val file = File(path)
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val filePart = MultipartBody.Part.createFormData("files", file.name, requestFile)
        var updataFileMap = HashMap<String, Any>()
        MLog.v("updataFileMap1", file.length())
        RetrofitClient.getInstance()!!.sysApi!!.uploadFile3(filePart, updataFileMap)
            ?.subscribeOn(
                Schedulers.io()
            )
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
                BaseArrayObserver<FileUpdataBean?>() {
                override fun onSuccees(t: BaseArrayBean<FileUpdataBean?>) {
                    if (t.data?.isNotEmpty() == true) {
                        saveImg(t.data!!.get(0)?.filePath ?: "")
                    }
                }

                override fun onSuccees(msg: String) {
                }

                override fun onFailure(p0: BaseArrayBean<FileUpdataBean?>) {
                    MLog.v("xx3:" + p0)
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("uploadFile:" + e!!.message)
                }
            })
    }


    /**
     * Saves the uploaded file URL as the user's avatar through a k/v body (k the user id, v the
     * URL); on success it toasts and calls getInfo so the new avatar reaches the cached user and
     * the header.
     */
    private fun saveImg(url: String) {
        var map = HashMap<String, Any?>()
        map["k"] = MemberManager.getInstane()!!.loginBean?.id
        map["v"] = url
        var requestBody = RequestBodyUtil.getRequestBody2(map)
        RetrofitClient.getInstance()!!.sysApi!!.personalAvatarUpdate(requestBody).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            BaseObserver<Any?>() {
            override fun onSuccees(t: BaseObjectBean<Any?>) {
                MLog.v("personalAvatarUpdate", t)
                ToastUtil.show(requireContext(), "保存成功！")
                getInfo()
            }

            override fun onSuccees(msg: String) {
                RepeatDialog(getLifecycleActivity()!!, msg!!).show()
            }

            override fun onFailure(p0: BaseObjectBean<Any?>) {
                MLog.v("F爱的色放阿", p0)
            }

            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                MLog.v("F爱的色放阿", e?.message)
            }
        })
    }

    /**
     * Refetches the current user only when MMKV holds a non-empty last login phone. If the
     * response carries a non-empty avatar, it is copied into the cached loginBean, which is saved
     * again through login with the existing loginBeanString, and then setUpDataView redraws the
     * header with the new avatar.
     */
    private fun getInfo() {
        var lastLoginPhone =
            MMKV.defaultMMKV()
                .decodeString("KEY_SAVE_LAST_LOGIN_PHONE", "")
        if (lastLoginPhone?.isNotEmpty() == true) {

            RetrofitClient.getInstance()!!.sysApi!!.getCurrentLoginUser().subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(object : BaseObserver<LoginBean?>() {
                override fun onFailure(p0: BaseObjectBean<LoginBean?>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }

                override fun onSuccees(loginBean: BaseObjectBean<LoginBean?>) {
                    if (loginBean.data?.avatar?.isNotEmpty() == true) {
                        // Both !! throw if MemberManager holds no loginBean or loginBeanString at
                        // this point.
                        var loginBean1 = MemberManager.getInstane()!!.loginBean!!
                        var loginBeanString = MemberManager.getInstane()!!.loginBeanString!!
                        loginBean1.avatar = loginBean.data?.avatar
                        MemberManager.getInstane()!!.login(loginBean1, loginBeanString)

                        setUpDataView()
                    }
                }

                override fun onSuccees(msg: String) {
                    RepeatDialog(getLifecycleActivity()!!, msg!!).show()
                }
            })
        }
    }

    /**
     * Builds a Umeng web card with a fixed link, a title, a description that uses the user's name
     * or a fallback, and the launcher icon as thumbnail, and shares it to WeChat Moments. Errors
     * and cancels show a centered toast; start and result do nothing.
     */
    private fun sharePYQ() {
        val web =
            UMWeb("https://wxaurl.cn/0dNTViyvPfo")
        web.title = "我们都在示例之家等你，用这个专属链接加入吧"
        web.description = "${MemberManager.getInstane()!!.loginBean?.name ?: "示例"}邀请您入驻"
        web.setThumb(
            UMImage(
                requireActivity(),
                R.mipmap.ic_launcher
            )
        )
        UMImage(
            requireActivity(),
            R.drawable.chengpinjiaofu
        ) //drawable下的图片id
        ShareAction(requireActivity() as Activity)
            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE) //传入平台
            .withText("你好")
            .withMedia(web) //分享内容
            .setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {}
                override fun onResult(share_media: SHARE_MEDIA) {}
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(requireContext(), "分享错误")
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    ToastUtil.showAtCenter(requireContext(), "分享已取消")
                }
            })
            .share() //分享
    }

    /**
     * Builds the application link from the cached user and selected role plus inviteeCode from
     * getInvite, then shares it as a Umeng web card to a WeChat chat with the same title,
     * description and thumbnail as sharePYQ.
     */
    private fun shareRZ() {
        var loginBean = MemberManager.getInstane()!!.loginBean
        var selectRule = MemberManager.getInstane()!!.selectRule
        // If building the link throws, the exception is printed and the share goes out with the
        // bare path and no query parameters.
        val path = try {
            var name = loginBean?.name ?: ""
            // The name is URL-encoded; in the avatar, nickname, channel name and company name only
            // the characters that break a query are escaped. The other values are appended as they
            // are, and a null value appears in the link as the text null.
            name = URLEncoder.encode(name, "UTF-8")
            HostManager.getH5Host() + "/login/apply?" + "name=" + name +
                    "&avatar=" + StrUtils.queryValue(loginBean?.avatar) +
                    "&nickname=" + StrUtils.queryValue(loginBean?.nickname) +
                    "&userId=" + loginBean?.id +
                    "&channelId=" + selectRule?.channelId +
                    "&channelName=" + StrUtils.queryValue(selectRule?.channelName) +
                    "&hierarchy=" + selectRule?.hierarchy +
                    "&companyName=" + StrUtils.queryValue(selectRule?.companyName) +
                    "&companyId=" + selectRule?.companyId +
                    "&inviteeCode=" + inviteeCode
        } catch (e: Exception) {
            e.printStackTrace()
            HostManager.getH5Host() + "/login/apply?"
        }
        val web =
            UMWeb(path)
        web.title = "我们都在示例之家等你，用这个专属链接加入吧"
        web.description = "${MemberManager.getInstane()!!.loginBean?.name ?: "示例"}邀请您入驻"
        web.setThumb(
            UMImage(
                requireActivity(),
                R.mipmap.ic_launcher
            )
        )
        ShareAction(requireActivity() as Activity)
            .setPlatform(SHARE_MEDIA.WEIXIN) //传入平台
            .withMedia(web) //分享内容
            .setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {}
                override fun onResult(share_media: SHARE_MEDIA) {}
                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    ToastUtil.showAtCenter(requireContext(), "分享错误")
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    ToastUtil.showAtCenter(requireContext(), "分享已取消")
                }
            })
            .share() //分享
    }

    /**
     * Sends the user's id, name, phone and avatar to the Qiyu Unicorn SDK as a JSON array string
     * built by concatenation, and sets the avatar in the UI options. Only after setUserInfo
     * succeeds does it open the service screen with a ConsultSource and the configured shortcut
     * template; failures and exceptions are ignored.
     */
    private fun qiyu() {
        val info = YSFUserInfo()
        info.userId = MemberManager.getInstane()!!.loginBean?.id
        info.authToken = ""
        info.data =
            "[{\"key\":\"real_name\", \"value\":\"" + MemberManager.getInstane()!!.loginBean?.name + "\"},{\"key\":\"mobile_phone\", \"value\":\"" + MemberManager.getInstane()!!.loginBean?.mobile + "\"},{\"key\":\"email\", \"value\":\"\"},{\"key\":\"avatar\", \"value\":\"" + MemberManager.getInstane()!!.loginBean?.avatar + "\"}]"
        MLog.v(info.data)
        // 同步用户信息
        val options = YSFOptions()
        val customization = UICustomization()
        customization.rightAvatar = MemberManager.getInstane()!!.loginBean?.avatar
        options.uiCustomization = customization
        Unicorn.updateOptions(options)
        Unicorn.setUserInfo(info, object : RequestCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                MLog.v("范德萨发生大方法上单发的")
                val config = ConsultSource(
                    "activity.MainActivity",
                    "首页", "custom information string"
                )
                config.shortcutTemplateId = SDKConstants.Qiyu.SHORTCUT_TEMPLATE_ID
                Unicorn.openServiceActivity(requireActivity(), "在线客服", config)
            }

            override fun onFailed(i: Int) {}
            override fun onException(throwable: Throwable) {}
        })
    }

    /**
     * Sends a Douyin authorization request for the listed scopes, with mobile as an optional
     * scope, and returns the Boolean from api.authorize.
     */
    private fun sendAuth(): Boolean {
        val api = DouYinOpenApiFactory.create(requireActivity())
        val request = Authorization.Request()
        request.scope = "user_info,trial.whitelist"
        request.optionalScope0 = "mobile"
        return api.authorize(request)
    }

    /**
     * Opens a single-item picker for videos when shareType is 2 and for images otherwise (the
     * default 1); both branches differ only in the mime type and share one result listener.
     */
    private fun sendShare(shareType: Int = 1) {
        // Shares the picked file as a video when shareType is 2, otherwise as an image
        val listener = object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>) {
                if (result.isNotEmpty()) {
                    val media = result[0]
                    // Same path rule as startShangchuang: the Android Q copy when present, else
                    // the original path, else an empty string.
                    val path = if (media.androidQToPath?.isNotEmpty() == true) {
                        media.androidQToPath!!
                    } else {
                        media.path ?: ""
                    }
                    if (shareType == 2) {
                        sendShareVideo(path)
                    } else {
                        sendShareImg(path)
                    }
                }
            }

            override fun onCancel() {

            }
        }
        if (shareType == 2) {
            PictureSelector.create(requireActivity())
                .openGallery(PictureMimeType.ofVideo())
                .isWithVideoImage(true)//视频和图片
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDisplayOriginalSize(true)
                .selectionMode(PictureConfig.SINGLE)
                .maxVideoSelectNum(9)
                .maxSelectNum(1)
                .isCompress(true)
                .synOrAsy(false)
                .minimumCompressSize(2000)
                .showCropFrame(true)
                .forResult(listener)

        } else {
            PictureSelector.create(requireActivity())
                .openGallery(PictureMimeType.ofImage())
                .isWithVideoImage(true)//视频和图片
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDisplayOriginalSize(true)
                .selectionMode(PictureConfig.SINGLE)
                .maxVideoSelectNum(9)
                .maxSelectNum(1)
                .isCompress(true)
                .synOrAsy(false)
                .minimumCompressSize(2000)
                .showCropFrame(true)
                .forResult(listener)
        }


    }

    /**
     * Shares one local image to Douyin: the path goes into an ImageObject list inside the
     * MediaContent. shareToPublish is set only when the installed app reports support for it, and
     * mState is the fixed string xxx.
     */
    internal fun sendShareImg(imagePath: String) {
        val api = DouYinOpenApiFactory.create(requireActivity())
        //分享图片示例
        val request = Share.Request()
        val mediaContent = MediaContent()
        val imageObject = ImageObject()
        val mImagePathList = ArrayList<String>()
        mImagePathList.add(imagePath)
        imageObject.mImagePaths = mImagePathList
        mediaContent.mMediaObject = imageObject
        request.mMediaContent = mediaContent
        request.shareToType = 1
        request.mState = "xxx"
        if (api.isAppSupportShareToPublish()) {
            request.shareToPublish = true
        }
        api.share(request)
    }

    /**
     * Shares one video to Douyin as a content URI instead of a raw path, with a short title and a
     * title attached through ShareParam and newShare enabled.
     */
    internal fun sendShareVideo(videoPath: String) {
        val api = DouYinOpenApiFactory.create(requireActivity())
        //分享视频示例
        val request = Share.Request()
        // The authority is the package name plus .fileprovider; getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the file's directory.
        val mVideoUri =
            FileProvider.getUriForFile(requireActivity(), App.cxt!!.packageName + ".fileprovider", File(videoPath))
        MLog.i("F阿萨德发阿斯蒂芬手打", mVideoUri.toString())
        val mediaContent = MediaContent()
        val videoObject = VideoObject()
        val mVideoList = ArrayList<String>()
        // The URI's string form, not the file path, goes into mVideoPaths.
        mVideoList.add(mVideoUri.toString())
        videoObject.mVideoPaths = mVideoList
        mediaContent.mMediaObject = videoObject
        request.mMediaContent = mediaContent
        request.shareToType = 1
        request.mState = "xxx"
        request.newShare = true

        val titleObject = TitleObject()
        titleObject.shortTitle = "分享短标题"
        titleObject.title = "分享标题"
        val shareParam = ShareParam()
        shareParam.titleObject = titleObject
        request.shareParam = shareParam
        if (api.isAppSupportShareToPublish()) {
            request.shareToPublish = true
        }
        api.share(request)
    }

    /**
     * Opens Douyin's recording page with state xxx, but only when the installed app reports
     * support for it; otherwise nothing happens.
     */
    private fun sendOpenRecord() {
        val api = DouYinOpenApiFactory.create(requireActivity())
        //打开拍摄页
        val request = OpenRecord.Request()
        request.mState = "xxx"
        if (api.isSupportOpenRecordPage()) {
            if (api != null) {
                api.openRecordPage(request)
            }
        }
    }
}
