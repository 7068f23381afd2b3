/*
 * Lists the files stored in the signed-in member's mobile-number folder inside the app's external
 * Downloads directory, newest first, and lets the user open or delete each one. initData scans the
 * folder into mList, which the adapter shares, and switches between the list and the empty-state
 * view. It runs again after a successful delete to refresh the list. Tapping a row passes the file
 * path to OpenFileUtils to build a viewing intent, and tapping the row's tv_3 child opens a delete
 * confirmation.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseTitleActivity
import com.dallevan.workbench.bean.message.FileDowloadBean
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.OpenFileUtils
import com.dallevan.workbench.util.TimerUtils
import com.hw.common.utils.DialogUtlis
import com.hw.common.utils.toastUtils.ToastUtil
import com.squareup.picasso.Picasso
import java.io.File

class DownloadActivity : BaseTitleActivity() {

    /**
     * Backing list shared by reference with FileAdapter; its indices are the adapter positions
     * that openFile and deleteFile use.
     */
    private val mList = ArrayList<FileDowloadBean>()
    private var mAdapter: FileAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var ll_content:LinearLayout?=null
    private var tv_10:TextView?=null

    override fun getTitleStr(): String {
        return "下载中心"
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
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        recyclerView = findViewById(R.id.recyclerView)
        ll_content=findViewById(R.id.ll_content)
        tv_10=findViewById(R.id.tv_10)
        tv_10?.isSelected=true
        tv_10?.requestFocus()
        // INVISIBLE hides the title bar's right area but keeps its layout space.
        commTitltBar?.ll_right?.visibility=View.INVISIBLE
        recyclerView?.layoutManager = LinearLayoutManager(this)
        mAdapter = FileAdapter(R.layout.item_file, mList)
        recyclerView?.adapter = mAdapter
        mAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            openFile(position)
        }
        // Child clicks arrive here only for views registered in convert through
        // addOnClickListener, which is only tv_3.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_3 -> {
                    deleteFile(position)
                }
                else -> {
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The path is externalFilesDir(Downloads)/<mobile>; a null login mobile makes
        // StringBuilder append the text "null".
        val file = File(StringBuilder().append(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path).append('/').append(MemberManager.getInstane()!!.loginBean?.mobile).toString())
        MLog.v("he", file.isDirectory)
        if (file.isDirectory) {
            val files = file.listFiles()
            // Only a non-empty listing rebuilds mList. Each entry holds the path, the
            // last-modified time in milliseconds and the byte length as a Double for the size
            // label.
            if (files.isNotEmpty()) {
                mList.clear()
                files.forEach {
                    mList.add(FileDowloadBean(it.path, it.lastModified(), (it.length()).toDouble()))
                }
                if (mList.size > 1) {
                    // Newest first by last-modified time, so index 0 is the latest download.
                    mList.sortByDescending { it.time }
                }
                mAdapter?.setNewData(mList)
                recyclerView?.visibility = View.VISIBLE
                ll_content?.visibility=View.GONE
            }else{
                recyclerView?.visibility = View.GONE
                ll_content?.visibility=View.VISIBLE
            }
        }else{
            recyclerView?.visibility = View.GONE
            ll_content?.visibility=View.VISIBLE
        }
    }

    /**
     * 打开文件
     */
    private fun openFile(i: Int) {
        // The first intent is tried first. If startActivity throws, for example when no app can
        // handle it, a second intent built with the extra true flag is tried. A toast reports
        // failure when either intent is null or when both launches throw.
        val intent: Intent? = OpenFileUtils.openFile(mList[i].url!!)
        if (intent != null) {
            try {
                startActivity(intent)
            } catch (e: Exception) {
                val intent2: Intent? = OpenFileUtils.openFile(mList[i].url!!, true)
                if (intent2 != null) {
                    try {
                        startActivity(intent2)
                    } catch (e1: Exception) {
                        ToastUtil.showAtCenter(this, "打开不了本文件！")
                    }
                } else {
                    ToastUtil.showAtCenter(this, "打开不了本文件！")
                }
            }
        } else {
            ToastUtil.showAtCenter(this, "打开不了本文件！")
        }
    }

    private fun openFolder() {
        val file = File(StringBuilder().append(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path).append('/').append(MemberManager.getInstane()!!.loginBean?.mobile).toString())
        if (file.exists()) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= 24) {
                // 通过FileProvider创建一个content类型的Uri
                uri = FileProvider.getUriForFile(App.cxt!!, App.cxt!!.packageName + ".fileprovider", file)
            } else {
                uri = Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "*/*")
            startActivity(intent)
        }
    }

    private fun deleteFile(i: Int) {
        val activity=this
        DialogUtlis.showMessage(this, "是否确定删除！", "取消", "确定", {

        }, {
            // Deletion runs in the dialog's second callback. On success, initData rescans the
            // folder so the list and its indices match the disk again.
            val file = File(mList[i].url)
            if (file.exists()) {
                if (file.delete()) {
                    ToastUtil.showAtCenter(activity, "已删除！")
                    initData()
                } else {
                    ToastUtil.showAtCenter(activity, "删除失败！")
                }
            } else {
                ToastUtil.showAtCenter(activity, "文件不存在！")
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_download
    }

    private inner class FileAdapter(layoutResId: Int, data: MutableList<FileDowloadBean>) : BaseQuickAdapter<FileDowloadBean, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: FileDowloadBean) {
            // The file name is the text after the last slash in the stored path.
            val filename = item.url!!.substring(item.url!!.lastIndexOf("/") + 1)
            val f = StringBuilder()
            f.append(TimerUtils.getTimer4(item.time?:0L)).append("  ")
            // Thresholds are binary: 2621440 bytes shows as 2.5M and 1536 bytes as 1.5K. 500 bytes
            // prints as 500.0B because size is a Double.
            if ((item.size?:0.0)> 1024 * 1024) {
                f.append(String.format("%.1f", (item.size!! / 1024 / 1024)) + "M")
            } else if ((item.size?:0.0) > 1024) {
                f.append(String.format("%.1f", (item.size!! / 1024)) + "K")
            } else {
                f.append((item.size?:0.0)).append("B")
            }
            helper.setText(R.id.tv_1, filename)
            // setGone shows the divider view_1 on every row except the last one in mList.
            helper.setGone(R.id.view_1, helper.layoutPosition != mList.size - 1)
            helper.setText(R.id.tv_2, f.toString())
            Picasso.get().load(OpenFileUtils.getFileImg(item.url)).into(helper.getView<ImageView>(R.id.iv_1))
            helper.addOnClickListener(R.id.tv_3)
        }
    }

}
