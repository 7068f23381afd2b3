/*
 * Handles the reply to uploading a file tied to a UrlBean, linking the server record to that
 * bean's id and tags. Successes go into unifyFileList and failures into unifyFailFileList as
 * PictureBeans carrying the same id, and each of these paths then reports fileIndex to
 * updataFileCallBack. A message-only reply shows a dialog instead.
 */
package com.dallevan.workbench.web

import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.offline.PictureBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.MLog
import com.hw.common.bean.BaseArrayBean
import java.io.File
import java.util.ArrayList

class UpdataFileUrlObserver(
    private val result: UrlBean?,
    private val agentWebUtils: AgentWebUtils,
    private val file: File,
    private val updataFileCallBack: AgentWebUtils.OnUpdataFileCallBack,
    private val fileIndex: Int
) : BaseArrayObserver<FileUpdataBean>() {
    override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
        MLog.v("uploadFile3", t)
        if (t.data != null && t.data.isNotEmpty()) {
            // result must be non-null whenever the reply has data; its id becomes the record's
            // associationId.
            t.data[0].associationId = result!!.id
            t.data[0].localIdentifier =
                File0Utils.fileToPath(agentWebUtils.baseActivity!!, file)
            val bean = result.bean
            if (bean != null) {
                if (bean.isNotEmpty()) {
                    // Each tag in result.bean becomes a FileUpdata2Bean holding its id, so two
                    // tags give two selectTags entries; a null or empty list leaves selectTags
                    // untouched.
                    val beanList = ArrayList<FileUpdataBean.FileUpdata2Bean>()
                    bean.forEach {
                        beanList.add(FileUpdataBean.FileUpdata2Bean(it.id))
                    }
                    t.data[0].selectTags = beanList
                }
            }
            agentWebUtils.unifyFileList.add(t.data[0])
        }
        updataFileCallBack.onFileUpdataSuccess(fileIndex)
    }

    override fun onSuccees(msg: String) {
        agentWebUtils.baseActivity?.let { RepeatDialog(it, msg).show() }
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        MLog.v("uploadFile3:" + e!!.message)
        // The failed entry keeps the UrlBean's id, stored as "" when that id is null.
        agentWebUtils.unifyFailFileList.add(
            PictureBean(
                file.path,
                agentWebUtils.appJsCallBack?.uploadParam,
                null,
                agentWebUtils.getRandomString(),
                result!!.id ?: ""
            )
        )
        updataFileCallBack.onFileUpdataFail(fileIndex, e.message)
    }

    override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
        MLog.v("uploadFile3:" + t)
        agentWebUtils.unifyFailFileList.add(
            PictureBean(
                file.path,
                agentWebUtils.appJsCallBack?.uploadParam,
                null,
                agentWebUtils.getRandomString(),
                result!!.id ?: ""
            )
        )
        updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
    }
}
