/*
 * Handles the reply to uploading a stored PictureBean: on success the first returned record takes
 * that bean's params and joins saveFileList, and each success or failure ends with
 * updataFileCallBack and fileIndex.
 */
package com.dallevan.workbench.web

import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.offline.PictureBean
import com.dallevan.workbench.util.MLog
import com.hw.common.bean.BaseArrayBean

class UpdataFileOffObserver(
    private val result: PictureBean,
    private val agentWebUtils: AgentWebUtils,
    private val updataFileCallBack: AgentWebUtils.OnUpdataFileCallBack,
    private val fileIndex: Int
) : BaseArrayObserver<FileUpdataBean>() {
    override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
        if (t.data != null && t.data.isNotEmpty()) {
            // Copies the saved upload parameters onto the new server record so they are kept
            // together in saveFileList.
            t.data[0].params = result.params
            agentWebUtils.saveFileList.add(t.data[0])
        }
        updataFileCallBack.onFileUpdataSuccess(fileIndex)
    }

    /**
     * A message-only reply is ignored, with no progress callback.
     */
    override fun onSuccees(msg: String) {
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        MLog.v("uploadFile3:" + e!!.message)
        updataFileCallBack.onFileUpdataFail(fileIndex, e.message)
    }

    override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
        MLog.v("uploadFile3:" + t)
        updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
    }
}
