/*
 * Shows one message module's notices as a paged list, marks them read or deleted on the server,
 * and opens a notice's web page on tap. The module comes from the launching intent's
 * messageMainBean, which feeds the list request, the title, the statistics record and the
 * bulk-read call. Each load sends a filter body to the base class's shared observer. fixListData
 * then decides which rows show a timestamp, and MsgAdapter shows or hides parts of each row from
 * fields that the click handlers change locally without waiting for the server's answer.
 */
package com.dallevan.workbench.activity

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.base.baseloadlist.BaseLoadListActivity
import com.dallevan.workbench.bean.ALLBean
import com.dallevan.workbench.bean.message.MessageMainBean
import com.dallevan.workbench.bean.message.NoticeBean
import com.dallevan.workbench.dialog.DeleteDialog
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.web.WebUtils
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.hw.common.utils.DateFormatUtil
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.util.Date
import org.greenrobot.eventbus.EventBus

class MsgActivity : BaseLoadListActivity<NoticeBean>() {

    /**
     * Before reloading, it checks the shared observer. If that observer still holds a live
     * subscription, it ends the refresh and load-more animations and completes it, so an earlier
     * request is wrapped up before the same observer is subscribed again. Load-more is switched
     * off on every load.
     */
    override fun loadPageData() {
        smartRefreshLayout?.setEnableLoadMore(false)
        if (observable.disposable != null) {
            if (!observable.disposable!!.isDisposed) {
                smartRefreshLayout?.finishRefresh()
                smartRefreshLayout?.finishLoadMore()
                observable.onComplete()
            }
        }
        initData2()
    }

    private var messageMainBean: MessageMainBean? = null//全局消息的实体类

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the bean is already set if the base class's onCreate calls
        // overrides that use it, such as getTitleStr or loadPageData. A missing extra leaves it
        // null, and every later use goes through safe calls.
        messageMainBean = intent.getSerializableExtra("messageMainBean") as MessageMainBean?
        super.onCreate(savedInstanceState)
        MLog.v("消息", messageMainBean)
        // Opens a statistics record under the module name, and onDestroy closes it with
        // StatisticsUtils.update.
        StatisticsUtils.create(messageMainBean?.moduleName, localClassName, true)
    }


    override fun onDestroy() {
        super.onDestroy()
        StatisticsUtils.update()
    }

    private fun initData2() {
        // Nothing is sent unless both a login id and a selected role type are non-empty. In that
        // case no request starts, and the observer gets no callback.
        if (MemberManager.instane!!.loginBean?.id?.isNotEmpty() == true &&
                MemberManager.instane!!.selectRule?.roleType?.isNotEmpty() == true)
            // Asks for page currentPage with 10 items per page. Work runs on the io scheduler, and
            // results reach the shared observer on the main thread.
            RetrofitClient.getInstance()!!.sysApi!!
                    .listNoticeV2(RequestBodyUtil.getRequestBody(HashMap<String, Any?>().apply {
                        put("noticeModuleCode", messageMainBean?.moduleCode)//消息模块的唯一Code码
                        put("userCompanyId", MemberManager.instane!!.loginBean?.companyId)//用户加入的公司ID
                        put("userId", MemberManager.instane!!.loginBean?.id)//登录用户Id
                        put("userFunctionType", MemberManager.instane!!.selectRule?.roleType)//登录用户选定的角色
                        put("appVersion", DevicesInfo.getVerName(this@MsgActivity))
                        if (messageMainBean?.keyword?.isNotEmpty() == true) {
                            put("keyword", messageMainBean?.keyword)//关键字
                        }

                        if (messageMainBean?.dateTime != null) {
                            put("dateTime", messageMainBean?.dateTime)//最后一条数据的时间
                        }

                        // The range is sent only when both ends are non-empty, so a lone begin or
                        // end value is dropped.
                        if (messageMainBean?.timeRangeBegin?.isNotEmpty() == true && messageMainBean?.timeRangeEnd?.isNotEmpty() == true) {
                            put("timeRangeBegin", messageMainBean?.timeRangeBegin)//查询开始时间
                            put("timeRangeEnd", messageMainBean?.timeRangeEnd)//查询结束时间
                        }
                    }), currentPage, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observable)
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        // Passes the activity's own list to the adapter, so changes from fixListData and the click
        // handlers show on the next bind.
        return MsgAdapter(R.layout.recycler_msg2_item, list as List<NoticeBean>)
    }

    override fun getTitleStr(): String {
        return messageMainBean?.moduleName ?: "消息"
    }

    override fun getOnItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = list[position]!!

            MLog.v(item.toString())

            // Rejected and invalid notices only show a toast and open nothing. They still fall
            // through to the read marking below.
            if ("2" == item.operationResult) {
                ToastUtil.showAtCenter(mCxt, "项目被驳回，无法查看")//"2"为被驳回
            } else if ("1" == item.invalidState) {
                ToastUtil.showAtCenter(mCxt, "该消息已失效")
            } else {
                val url = item.url
                // A URL that is null, empty or the literal text "null" opens nothing.
                if (url != null && url.length > 0 && "null" != url) {
                    var webUrl = HostManager.getH5Host() + item.url
                    // The module code is appended with "&" when the URL already has a query,
                    // otherwise with "?". Example: "/a?b=1" becomes "/a?b=1&noticeModuleCode=X".
                    webUrl = if (item.noticeModuleCode != null && item.noticeModuleCode!!.length > 0) {
                        webUrl + (if (webUrl.contains("?"))
                            "&noticeModuleCode=" + item.noticeModuleCode
                        else
                            "?noticeModuleCode=" + item.noticeModuleCode)
                    } else {
                        webUrl
                    }
                    WebUtils.toWeb(this, webUrl)

                }
            }

            // This runs on every tap, whichever branch was taken. The server call uses the item's
            // own module code, or the page's module code when the item has none. readFlag becomes
            // 1 at once, which hides tv_new on rebind, and READ_MESSAGE goes to any EventBus
            // subscriber.
            this.setReaded(item.id,
                    if (item.noticeModuleCode == null) messageMainBean?.moduleCode else item.noticeModuleCode)
            item.readFlag = 1
            adapter.notifyItemChanged(position)
            EventBus.getDefault().post(EventMsg("READ_MESSAGE"))

        }
    }

    override fun getOnItemLongClickListener(): BaseQuickAdapter.OnItemLongClickListener {
        return BaseQuickAdapter.OnItemLongClickListener { adapter, view, position ->
            DeleteDialog(this@MsgActivity, "确认删除该消息？", object : DeleteDialog.Huidiao {
                override fun yes() {
                    // The item is looked up when the user confirms, by the position captured at
                    // long-press time. It stays in the list: isDelete makes the adapter hide ll_1,
                    // so the row keeps its place even if the server call fails.
                    val item = list[position]!!
                    this@MsgActivity.setDeleted(item.id, item.noticeModuleCode)
                    item.isDelete = true
                    adapter.notifyItemChanged(position)
                }
            }).show()
            // Returns true, so the long press is consumed and no click follows.
            true
        }
    }

    /**
     * Builds a batch-delete body holding one entry, e.g.
     * {messageBatcheItemReqs:[{noticeModuleCode:X, messageIds:[id]}]}, and encodes it with
     * getRequestBody2 rather than getRequestBody. Failures are only logged.
     */
    fun setDeleted(id: String?, type: String?) {
        HashMap<String, Any?>().apply {
            put("messageBatcheItemReqs", ArrayList<Any>().apply {
                add(HashMap<String, Any?>().apply {
                    put("noticeModuleCode", type)//消息模块唯一Code码
                    put("messageIds", ArrayList<String?>().apply {
                        add(id)
                    })
                })
            })
        }.also {
            RetrofitClient.getInstance()!!.sysApi!!
                    .batchDeleteV2(RequestBodyUtil.getRequestBody2(it))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {
                        override fun onSuccees(t: BaseObjectBean<Any>) {
                            MLog.v("hehe", t)
                        }

                        // The string form of success shows its message in a RepeatDialog;
                        // setReaded and selectEdRule handle it the same way.
                        override fun onSuccees(msg: String) {
                            RepeatDialog(this@MsgActivity, msg).show()
                        }

                        override fun onFailure(t: BaseObjectBean<Any>) {
                            MLog.v("hehe3", t)
                        }

                        override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                            MLog.v("hehe2", e?.message)
                        }
                    })
        }
    }

    /**
     * Marks one notice read by id and module code. All failure callbacks are empty, so a failed
     * call leaves the local readFlag at 1 with no message to the user.
     */
    private fun setReaded(id: String?, type: String?) {
        HashMap<String, Any?>().apply {
            put("id", id)
            put("noticeModuleCode", type)//消息模块唯一Code码
        }.also {
            RetrofitClient.getInstance()!!.sysApi!!
                    .updateNoticeStateV2(RequestBodyUtil.getRequestBody(it))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {
                        override fun onSuccees(t: BaseObjectBean<Any>) {

                        }

                        override fun onSuccees(msg: String) {
                            RepeatDialog(this@MsgActivity, msg).show()
                        }

                        override fun onFailure(t: BaseObjectBean<Any>) {

                        }

                        override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                        }
                    })
        }
    }

    override fun onLeftClick() {
        finish()
    }

    override fun onRightClick() {
        // The right title button marks the whole module read.
        selectEdRule()
    }

    override fun onFinishClick() {

    }

    /**
     * Marks every notice of the page's module read for the logged-in user and role. Only on
     * success does it reload the list with getList(true), show a toast and post ALLBean. Failures
     * are silent and change nothing locally.
     */
    fun selectEdRule() {
        HashMap<String, Any?>().apply {
            put("noticeModuleCode", messageMainBean?.moduleCode)//消息模块唯一Code码
            put("loginUserId", MemberManager.instane!!.loginBean?.id)//模块登录用户的Id
            put("loginUserFunctionType", MemberManager.instane!!.selectRule?.roleType)//当前登录者的角色
        }.also {
            RetrofitClient.getInstance()!!.sysApi!!
                    .batchReadV2(RequestBodyUtil.getRequestBody(it))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {
                        override fun onSuccees(t: BaseObjectBean<Any>) {
                            getList(true)
                            ToastUtil.showAtCenter(mCxt, "将所有消息标记为已读")
                            EventBus.getDefault().post(ALLBean())
                        }

                        override fun onSuccees(msg: String) {
                            RepeatDialog(this@MsgActivity, msg).show()
                        }

                        override fun onFailure(t: BaseObjectBean<Any>) {

                        }

                        override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                        }
                    })
        }
    }

    /**
     * The reported page name is the title, so it follows the module name.
     */
    override fun getUmengPageName() = getTitleStr()


    /**
     * Sets myTime, which the adapter shows as tv_time only when non-empty. Take a first row at
     * 10:00: a row at 10:04 is 240000 ms away, within 300000, so it gets an empty myTime. A row at
     * 10:06 is 360000 ms away, so it shows its own time.
     */
    override fun fixListData() {//规定5分钟内不计算时间进行分割
        var date: Date? = null
        for (i in 0 until list.size) {
            if (i == 0) {//第一条数据的时间是必须显示的
                try {
                    // A null createTime parses as "" and throws. If the first row fails to parse,
                    // date stays null and later rows compare against 0, so every later row with a
                    // parseable time shows it.
                    date = DateFormatUtil.sFormat2.parse(list[0]?.createTime ?: "")

                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                list[0]?.myTime = DateFormatUtil.getDatePares(list[0]?.createTime)
            } else {
                try {
                    // A row whose time fails to parse keeps whatever myTime it already had.
                    val date2 = DateFormatUtil.sFormat2.parse(list[i]?.createTime
                            ?: "")?.time ?: 0L

                    // 与第一条数据的时间比较
                    val date3 = date?.time ?: 0L
                    //规定在5分钟内
                    if (Math.abs(date2 - date3) > 300000) {
                        //重置时间
                        list[i]?.myTime = DateFormatUtil.getDatePares(list[i]?.createTime)
                    } else {
                        list[i]?.myTime = ""
                    }

                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }
        }
    }

    private inner class MsgAdapter(layoutResId: Int, data: List<NoticeBean>)
        : BaseQuickAdapter<NoticeBean, BaseViewHolder>(layoutResId, data) {
        /**
         * setGone shows a view when its flag is true and removes it otherwise. ll_1 shows only for
         * rows not deleted, tv_time only when myTime is non-empty, tv_new only while readFlag is
         * 0, and view_1 and tv_view only when the notice has a non-empty URL.
         */
        override fun convert(helper: BaseViewHolder, item: NoticeBean) {
            helper.setGone(R.id.ll_1, !item.isDelete)
            helper.setGone(R.id.tv_time, item.myTime?.isNotEmpty() == true)
            helper.setText(R.id.tv_time, item.myTime)
            helper.setText(R.id.tv_content, item.noticeContent)
            helper.setGone(R.id.tv_new, item.readFlag == 0)
            helper.setGone(R.id.view_1, item.url?.isNotEmpty() == true)
            helper.setGone(R.id.tv_view, item.url?.isNotEmpty() == true)
        }


    }

}
