/*
 * Shows a message centre made of three parts: a row of module tabs, a row of sub-tabs for the
 * chosen tab, and a paged notice list for the chosen sub-tab. initView wires four RecyclerViews,
 * the refresh layout and the click handlers, then calls getData. getData fetches the tabs, selects
 * the first tab and sub-tab, sums unread counts over every sub-tab and posts that total on
 * EventBus, and getList then loads the first page. headIndex, head2Index, msgHead2List and
 * currentPage are shared by all of these and must stay in step, because getList reads msgHead2List
 * at head2Index. Marking read, deleting and marking all read go to the server through send.
 */
package com.dallevan.workbench.fragment

import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.PushSettingActivity
import com.dallevan.workbench.activity.SettingActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.adapter.MsgNewAdapter
import com.dallevan.workbench.adapter.MsgNewHead2Adapter
import com.dallevan.workbench.adapter.MsgNewHeadAdapter
import com.dallevan.workbench.adapter.NoticeMsgAdapter
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.base.BaseLoadingFragment
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.NoticeMsgBean
import com.dallevan.workbench.bean.message.MessageNewBean
import com.dallevan.workbench.bean.message.MessageNewBean.MessageNewItemBean
import com.dallevan.workbench.bean.message.NoticeBean
import com.dallevan.workbench.dialog.DeleteDialog
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.view.MultipleStatusView
import com.dallevan.workbench.view.MultipleStatusView.OnViewStatusChangeListener
import com.dallevan.workbench.web.WebUtils
import com.hw.common.bean.BaseArrayBean
import com.hw.common.bean.BaseListBean
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.hw.common.utils.SpUtil
import com.hw.common.utils.toastUtils.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * 消息中心 新版
 */

class MsgNewFragment : BaseLoadingFragment(), OnClickListener, OnViewStatusChangeListener {

    private var recyclerView1: RecyclerView? = null
    private var recyclerView2: RecyclerView? = null
    private var recyclerView3: RecyclerView? = null
    private var recyclerView4: RecyclerView? = null
    private var smartrefreshlayout: SmartRefreshLayout? = null
    private var ll_1: LinearLayout? = null
    private var tv_1: TextView? = null

    private var tv_2: TextView? = null
    private var tv_read: TextView? = null
    private var tv_setting: TextView? = null
    private var iv_1: ImageView? = null
    private var iv_4: ImageView? = null
    private var msgHeadAdapter: MsgNewHeadAdapter? = null
    private var msgHead2Adapter: MsgNewHead2Adapter? = null
    private var msgAdapter: MsgNewAdapter? = null
    private var noticeAdapter: NoticeMsgAdapter? = null
    /**
     * The backing lists are handed to the adapters in initView. The tab and sub-tab lists are
     * later replaced as whole objects and passed in again with setNewData, while the two notice
     * lists are cleared and refilled in place.
     */
    private var msgHeadList: ArrayList<MessageNewBean> = ArrayList()
    private var msgHead2List: ArrayList<MessageNewItemBean> = ArrayList()
    private var msgList: ArrayList<NoticeBean> = ArrayList()
    private var noticeList: ArrayList<NoticeMsgBean> = ArrayList()
    /**
     * Positions of the selected tab and sub-tab; head2Index indexes msgHead2List, so it is set
     * back to 0 whenever that list is swapped.
     */
    private var headIndex = 0
    private var head2Index = 0
    /**
     * Page number sent to the list requests, which use a page size of 10; getList sets it to 1 on
     * refresh and adds one per load-more.
     */
    var currentPage = 1


    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_new
    }

    override fun initView(view: View) {
        super.initView(view)
        recyclerView1 = view.findViewById(R.id.recyclerView1)
        recyclerView2 = view.findViewById(R.id.recyclerView2)
        recyclerView3 = view.findViewById(R.id.recyclerView3)
        recyclerView4 = view.findViewById(R.id.recyclerView4)
        smartrefreshlayout = view.findViewById(R.id.smartrefreshlayout)
        ll_1 = view.findViewById(R.id.ll_1)
        tv_1 = view.findViewById(R.id.tv_1)
        tv_2 = view.findViewById(R.id.tv_2)
        tv_read = view.findViewById(R.id.tv_read)
        tv_setting = view.findViewById(R.id.tv_setting)
        iv_1 = view.findViewById(R.id.iv_1)
        iv_4 = view.findViewById(R.id.iv_4)

        // Tabs and sub-tabs scroll horizontally; recyclerView3 holds module notices and
        // recyclerView4 holds reminder notices, and getList shows one of them and hides the other.
        msgHeadAdapter = MsgNewHeadAdapter(R.layout.recycler_msg_head_item, msgHeadList)
        recyclerView1?.layoutManager = LinearLayoutManager(App.cxt, LinearLayoutManager.HORIZONTAL, false)
        recyclerView1?.adapter = msgHeadAdapter
        recyclerView1?.itemAnimator = DefaultItemAnimator()

        msgHead2Adapter = MsgNewHead2Adapter(R.layout.recycler_msg_head2_item, msgHead2List)
        recyclerView2?.layoutManager = LinearLayoutManager(App.cxt, LinearLayoutManager.HORIZONTAL, false)
        recyclerView2?.adapter = msgHead2Adapter
        recyclerView2?.itemAnimator = DefaultItemAnimator()

        msgAdapter = MsgNewAdapter(R.layout.recycler_msg2_item, msgList)
        recyclerView3?.layoutManager = LinearLayoutManager(App.cxt)
        recyclerView3?.adapter = msgAdapter
        recyclerView3?.itemAnimator = DefaultItemAnimator()

        noticeAdapter = NoticeMsgAdapter(R.layout.item_xtxx, noticeList)
        recyclerView4?.layoutManager = LinearLayoutManager(App.cxt)
        recyclerView4?.adapter = noticeAdapter
        recyclerView4?.itemAnimator = DefaultItemAnimator()

        msgHeadAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position == headIndex) {
                return@setOnItemClickListener
            }

            // setP hands the new position to the adapter and notifyDataSetChanged redraws every
            // tab; the sub-tab selection goes back to the first entry.
            headIndex = position
            head2Index = 0
            msgHeadAdapter?.setP(position)
            msgHeadAdapter?.notifyDataSetChanged()
            // A tab whose sub-tab list is null gets an empty list instead; the cast needs the
            // bean's list to be an ArrayList at run time.
            msgHead2List = (msgHeadList[position].statisticsNoticeModuleVOList ?: ArrayList<MessageNewItemBean>()) as ArrayList<MessageNewItemBean>
            msgHead2Adapter?.setP(0)
            msgHead2Adapter?.setNewData(msgHead2List)
            // With no sub-tabs getList is skipped, since it would index an empty list; the notice
            // lists then keep what they showed before.
            if (msgHead2List.isNotEmpty()) {
                getList(true)
            }
        }

        // Selecting a different sub-tab reloads its first page; the tab selection stays as it is.
        msgHead2Adapter?.setOnItemClickListener { adapter, view, position ->
            if (position == head2Index) {
                return@setOnItemClickListener
            }

            head2Index = position
            msgHead2Adapter?.setP(position)
            msgHead2Adapter?.notifyDataSetChanged()
            getList(true)
        }

        // A notice opens its page (unless rejected or expired) and is marked read; a long press deletes it.
        msgAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = msgList[position]
            // The first matching branch wins, so a rejected item only shows a toast even if it is
            // also expired or has a url.
            when {
                "2" == item.operationResult -> ToastUtil.showAtCenter(mCxt, "项目被驳回，无法查看")
                "1" == item.invalidState -> ToastUtil.showAtCenter(mCxt, "该消息已失效")
                // The item's url is a path appended to the H5 host.
                !item.url.isNullOrEmpty() -> WebUtils.toWeb(requireActivity(), HostManager.getH5Host() + item.url)
            }
            // The row is drawn as read at once, before the server replies; a successful reply does
            // nothing more.
            item.readFlag = 1
            adapter.notifyItemChanged(position)
            // The server is told which notice by its id together with its module code.
            send(RetrofitClient.getInstance()!!.sysApi!!.updateNoticeStateV2(RequestBodyUtil.getRequestBody(
                mapOf("id" to item.id, "noticeModuleCode" to item.noticeModuleCode))))
        }
        msgAdapter?.setOnItemLongClickListener { adapter, view, position ->
            DeleteDialog(requireActivity(), "确认删除该消息？", object : DeleteDialog.Huidiao {
                override fun yes() {
                    // The item is looked up when the dialog is confirmed, using the position
                    // captured at the long press.
                    val item = msgList[position]
                    item.isDelete = true
                    adapter.notifyItemChanged(position)
                    // The row stays in msgList with isDelete set and is redrawn. The body groups
                    // ids by module code, here one module holding one id.
                    send(RetrofitClient.getInstance()!!.sysApi!!.batchDeleteV2(RequestBodyUtil.getRequestBody2(mapOf(
                        "messageBatcheItemReqs" to listOf(mapOf("noticeModuleCode" to item.noticeModuleCode, "messageIds" to listOf(item.id)))))))
                }
            }).show()
            // Returning true marks the long press as handled.
            true
        }

        // Load-more starts switched off here; when it is enabled, it fetches the next page of the
        // current sub-tab.
        smartrefreshlayout?.setEnableLoadMore(false)
        recyclerView3?.layoutManager = LinearLayoutManager(mCxt)
        smartrefreshlayout?.setOnLoadMoreListener {
            getList(false)
        }
        // Pull-to-refresh reloads the tabs, and through getData page 1 of the first sub-tab.
        smartrefreshlayout?.setOnRefreshListener {
            multipleStatusView?.showLoading()
            getData()
        }

        multipleStatusView?.setOnViewStatusChangeListener(this)
        multipleStatusView?.setOnRetryClickListener(View.OnClickListener {
            multipleStatusView?.showLoading()
            getList(true)
        })

        // The banner ll_1 appears only when the saved push setting is false; with no saved value,
        // the default of true keeps it hidden.
        val show =
            SpUtil.getInstance().getBooleanValue(SettingActivity.KEY_SAVE_PUSH_ENABLE, true)
        if (show) {
            ll_1?.visibility = View.GONE
        } else {
            ll_1?.visibility = View.VISIBLE
        }

        tv_2?.setOnClickListener(this)
        iv_1?.setOnClickListener(this)
        tv_read?.setOnClickListener(this)
        tv_setting?.setOnClickListener(this)
        iv_4?.setOnClickListener(this)

        // The first load runs as soon as the views and listeners are wired.
        showLoading()
        getData()
        // This retry handler reloads the tabs as well as the list.
        multipleStatusView?.setOnRetryClickListener(View.OnClickListener {
            multipleStatusView?.showLoading()
            getData()
        })


    }

    /**
     * Fetches the tab structure for the logged-in id and the selected role; if either value is
     * null or empty, no request is made.
     */
    private fun getData() {
        MLog.v("哈哈哈0")
        val companyId = MemberManager.instane!!.loginBean?.id
        if (companyId.isNullOrEmpty()) return
        val functionType = MemberManager.instane!!.selectRule?.roleType
        if (functionType.isNullOrEmpty()) return
        // The request runs on the IO scheduler and its results arrive on the main thread, where
        // the views and lists are changed.
        RetrofitClient.getInstance()!!.sysApi!!
            .getMessageMainV4(companyId, functionType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<MessageNewBean>() {
                override fun onSuccees(t: BaseArrayBean<MessageNewBean>) {
                    MLog.v("哈哈哈", t)
                    // Both refresh and load-more are finished, so whichever gesture started the
                    // load stops its spinner.
                    smartrefreshlayout?.finishRefresh()
                    smartrefreshlayout?.finishLoadMore()
                    dismissLoading()
                    val list = t.data
                    // A null or empty tab list leaves the current tabs, lists and unread count
                    // untouched.
                    if (list != null && list.size > 0) {
                        msgHeadList = list
                        msgHeadAdapter?.setNewData(msgHeadList)

                        // Selection resets to the first tab and its first sub-tab only when that
                        // tab has sub-tabs; otherwise headIndex and head2Index keep their old
                        // values.
                        val list1 = list[0].statisticsNoticeModuleVOList
                        if (list1 != null && list1.size > 0) {
                            headIndex = 0
                            head2Index = 0
                            msgHead2Adapter?.setP(0)
                            msgHead2List = list[0].statisticsNoticeModuleVOList as ArrayList<MessageNewItemBean>
                            msgHead2Adapter?.setNewData(msgHead2List)
                            getList(true)
                        }


                        //未读消息数量
                        var msgCount = 0
                        // Counts unread notices across every tab and sub-tab, not just the
                        // selected one, and null counts add 0. For example, sub-tabs with 3 and 0
                        // in one tab and 2 in another give 5.
                        list.forEach {
                            if (it.statisticsNoticeModuleVOList != null && (it.statisticsNoticeModuleVOList?.size
                                    ?: 0) > 0
                            ) {
                                it.statisticsNoticeModuleVOList?.forEach { msg ->
                                    msgCount += msg.notReadNoticeNums ?: 0
                                }
                            }

                        }
                        // The total is posted under the key UNREAD_MSG_COUNT_CHANGE.
                        EventBus.getDefault()
                            .post(EventMsg("UNREAD_MSG_COUNT_CHANGE", msgCount))

                    }
                }

                // A success that carries only a message string is shown in a RepeatDialog, but
                // only while the fragment still has an activity.
                override fun onSuccees(msg: String) {
                    activity?.let {
                        RepeatDialog(it, msg)
                            .show()
                    }
                }

                // A network failure shows a toast and switches the status view to error unless its
                // status is 0; the spinners are stopped either way.
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    ToastUtil.showNetError(mCxt)
                    if (multipleStatusView != null && multipleStatusView?.viewStatus != 0) {
                        multipleStatusView?.showError()
                    }
                    smartrefreshlayout?.finishRefresh()
                    smartrefreshlayout?.finishLoadMore()
                }

                override fun onFailure(t: BaseArrayBean<MessageNewBean>) {
                    // A failure reported by the server shows the server's msg text instead of the
                    // generic network toast.
                    ToastUtil.show(mCxt, t.msg)
                    if (multipleStatusView != null && multipleStatusView?.viewStatus != 0) {
                        multipleStatusView?.showError()
                    }
                    smartrefreshlayout?.finishRefresh()
                    smartrefreshlayout?.finishLoadMore()
                }

            })
    }

    /**
     * Loads one page of the selected sub-tab into one of the two lists, and needs msgHead2List to
     * have an entry at head2Index. currentPage changes before the branch check, so a sub-tab
     * matching neither branch still moves the page number.
     */
    private fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            currentPage = 1
        } else {
            currentPage++
        }
        // Sub-tabs with pageType 0 and a module code use the notice list; the module code
        // REMIND_NOTICE uses the reminder list; any other sub-tab loads nothing.
        if (msgHead2List[head2Index].pageType == 0 && !msgHead2List[head2Index].moduleCode.isNullOrEmpty()) {
            recyclerView3?.visibility = View.VISIBLE
            recyclerView4?.visibility = View.GONE
            // companyId holds the login id and is sent as userId; the company itself comes from
            // loginBean.companyId.
            val companyId = MemberManager.instane!!.loginBean?.id
            if (companyId.isNullOrEmpty()) return
            val functionType = MemberManager.instane!!.selectRule?.roleType
            if (functionType.isNullOrEmpty()) return
            val params: MutableMap<String?, String?> = HashMap()
            params["noticeModuleCode"] = msgHead2List[head2Index].moduleCode
            params["userCompanyId"] = MemberManager.instane!!.loginBean?.companyId
            params["userId"] = companyId
            params["userFunctionType"] = functionType

            // Requests page currentPage with 10 rows for this module.
            RetrofitClient.getInstance()!!.sysApi!!
                .listNoticeV2(RequestBodyUtil.getRequestBody(params), currentPage, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<NoticeBean>>() {
                    override fun onSuccees(t: BaseObjectBean<BaseListBean<NoticeBean>>) {
                        smartrefreshlayout?.finishRefresh()
                        smartrefreshlayout?.finishLoadMore()
                        // A refresh replaces the list and a load-more appends to it; for example,
                        // page 2 adds up to 10 rows after the first 10.
                        if (isRefresh) {
                            msgList.clear()
                        }

                        val list = t.data?.list
                        if (list != null && list.isNotEmpty()) {
                            msgList.addAll(list)
                        }
                        // The same msgList object is passed back to the adapter after being
                        // changed in place.
                        msgAdapter?.setNewData(msgList)
                    }

                    override fun onSuccees(msg: String) {
                        RepeatDialog(requireActivity(), msg)
                            .show()
                    }

                    // A failure only stops the spinners; the list keeps its rows.
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        smartrefreshlayout?.finishRefresh()
                        smartrefreshlayout?.finishLoadMore()
                    }

                    override fun onFailure(t: BaseObjectBean<BaseListBean<NoticeBean>>) {
                        smartrefreshlayout?.finishRefresh()
                        smartrefreshlayout?.finishLoadMore()
                    }

                })
        } else if (msgHead2List[head2Index].moduleCode == "REMIND_NOTICE") {
            // Reminder notices are fetched by login id and role, without a module code.
            MLog.v("哈哈哈哈安防十大")
            recyclerView4?.visibility = View.VISIBLE
            recyclerView3?.visibility = View.GONE
            val companyId = MemberManager.instane!!.loginBean?.id
            if (companyId.isNullOrEmpty()) return
            val functionType = MemberManager.instane!!.selectRule?.roleType
            if (functionType.isNullOrEmpty()) return

            RetrofitClient.getInstance()!!.sysApi!!
                .getNoticceMessageList(companyId, functionType, currentPage, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<NoticeMsgBean>>() {
                    override fun onSuccees(t: BaseObjectBean<BaseListBean<NoticeMsgBean>>) {
                        smartrefreshlayout?.finishRefresh()
                        smartrefreshlayout?.finishLoadMore()
                        // Same pattern as the notice list: a refresh clears noticeList and a
                        // load-more appends to it.
                        if (isRefresh) {
                            noticeList.clear()
                        }
                        val list = t.data?.list
                        if (list != null && list.isNotEmpty()) {
                            noticeList.addAll(list)
                        }
                        noticeAdapter?.setNewData(noticeList)

                    }

                    override fun onSuccees(msg: String) {
                        RepeatDialog(requireActivity(), msg)
                            .show()
                    }

                    override fun onFailure(t: BaseObjectBean<BaseListBean<NoticeMsgBean>>) {

                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                    }

                })
        }
    }

    /**
     * Handles the banner close, mark-all-read, the two settings screens and the project updates
     * page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_1 -> {
                // Closing hides the banner for this view only; the saved push setting is not
                // changed here.
                ll_1?.visibility = View.GONE
            }
            R.id.tv_read -> {
                // Marks every notice read for the login id and role, then reloads tabs and unread
                // counts once the server accepts.
                send(RetrofitClient.getInstance()!!.sysApi!!.batchReadV2(RequestBodyUtil.getRequestBody(mapOf(
                    "loginUserId" to MemberManager.instane!!.loginBean?.id,
                    "loginUserFunctionType" to MemberManager.instane!!.selectRule?.roleType)))) { getData() }
            }
            R.id.tv_2 -> {
                startActivity(Intent(mCxt, SettingActivity::class.java))
            }
            R.id.tv_setting -> {
                startActivity(Intent(mCxt, PushSettingActivity::class.java))
            }
            R.id.iv_4 -> {
                // Opens the project updates page in WebActivity under the H5 host.
                WebActivity.forward(
                    mCxt,
                    "项目动态",
                    HostManager.getH5Host() + "/message/projectDynamic"
                )
            }
        }
    }

    /** Sends a read or delete; [then] runs when the server accepted it, a refusal is shown. */
    private fun send(call: Observable<BaseObjectBean<Any>>, then: () -> Unit = {}) {
        // Runs the call off the main thread and handles the outcome on it; then runs only on the
        // success that carries a body.
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseObjectBean<Any>) = then()
                override fun onSuccees(msg: String) {
                    activity?.let { RepeatDialog(it, msg).show() }
                }
                override fun onFailure(t: BaseObjectBean<Any>) = ToastUtil.show(mCxt, t.msg)
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) = ToastUtil.showNetError(mCxt)
            })
    }

    private var emptyView: View? = null

    /**
     * When the status changes to 2, the empty view is fetched once and given the icon and text
     * below; later changes reuse it as set.
     */
    override fun onChange(oldViewStatus: Int, newViewStatus: Int) {
        if (newViewStatus == 2) {
            if (null == emptyView) {
                emptyView = multipleStatusView?.getmEmptyView()
                emptyView?.findViewById<View>(R.id.im_empty)?.setBackgroundResource(this.emptyRes)
                val tv = emptyView?.findViewById<View>(R.id.empty_view_tv) as TextView
                tv.text = this.emptyStr
            }
        }
    }


    /**
     * Icon and text shown in the empty view.
     */
    private val emptyRes: Int
        get() = R.drawable.icon_nohouse

    private val emptyStr: String
        get() = "暂无数据"
}
