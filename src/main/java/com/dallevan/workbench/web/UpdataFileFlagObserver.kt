/*
 * Handles the server's reply to one uploaded file and routes the result by flag. With flag true,
 * results are gathered into unifyFileList or unifyFailFileList on AgentWebUtils for the caller to
 * use later. With flag false, results go at once to the web page by running the named JavaScript
 * function with a one-element JSON array. Every success or failure callback ends by passing
 * fileIndex to updataFileCallBack, except the message-only success path.
 */
package com.dallevan.workbench.web

import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.FileUpdataBean
import com.dallevan.workbench.bean.offline.PictureBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.util.File0Utils
import com.dallevan.workbench.util.MLog
import com.google.gson.Gson
import com.hw.common.bean.BaseArrayBean
import java.io.File
import java.util.ArrayList

class UpdataFileFlagObserver(
    private val flag: Boolean,
    private val agentWebUtils: AgentWebUtils,
    private val file: File,
    private val function: String,
    private val updataFileCallBack: AgentWebUtils.OnUpdataFileCallBack,
    private val fileIndex: Int
) : BaseArrayObserver<FileUpdataBean>() {
    override fun onSuccees(t: BaseArrayBean<FileUpdataBean>) {
        MLog.v("uploadFile3", t)
        // Only the first returned item is used; a null or empty list skips this bookkeeping but
        // still reports success below.
        if (t.data != null && t.data.isNotEmpty()) {
            if (flag) {
                // Tags the server record with the file's local path before it is stored or sent to
                // the page.
                t.data[0].localIdentifier =
                    File0Utils.fileToPath(agentWebUtils.baseActivity!!, file)
                agentWebUtils.unifyFileList.add(t.data[0])
            } else {
                val provinces = ArrayList<FileUpdataBean>()
                t.data[0].localIdentifier =
                    File0Utils.fileToPath(agentWebUtils.baseActivity!!, file)
                provinces.add(t.data[0])
                // For function "onUp" this builds the script text onUp([{...}]); which the WebView
                // runs with no result handler.
                val s =
                    function + "(" + com.google.gson.Gson().toJson(provinces) + ");"
                agentWebUtils.agentWeb?.webCreator?.webView?.evaluateJavascript(s, null)
            }
        }
        updataFileCallBack.onFileUpdataSuccess(fileIndex)
    }

    /**
     * A reply carrying only a message shows it in a RepeatDialog when an activity is present;
     * updataFileCallBack is not called here.
     */
    override fun onSuccees(msg: String) {
        agentWebUtils.baseActivity?.let { RepeatDialog(it, msg).show() }
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        MLog.v("uploadFile3:" + e!!.message)
        if (flag) {
            // The failed file is kept with its path, the page's upload parameters and a fresh
            // random string.
            val bean = PictureBean(
                file.path,
                agentWebUtils.appJsCallBack?.uploadParam,
                null,
                agentWebUtils.getRandomString()
            )
            agentWebUtils.unifyFailFileList.add(bean)
        } else {
            // Without flag, the page hears of a failure only when offline is the string "1";
            // otherwise only the callback below runs.
            if ("1" == agentWebUtils.appJsCallBack?.offline) {
                val provinces = ArrayList<PictureBean>()
                provinces.add(
                    PictureBean(
                        file.path,
                        agentWebUtils.appJsCallBack?.uploadParam,
                        null,
                        agentWebUtils.getRandomString()
                    )
                )
                val s =
                    function + "(" + Gson().toJson(provinces) + ");"
                agentWebUtils.agentWeb?.webCreator?.webView?.evaluateJavascript(s, null)
            }
        }
        updataFileCallBack.onFileUpdataFail(fileIndex, e.message)
    }

    /**
     * Same handling as the throwable failure, but for an error reply from the server, whose
     * message comes from t.msg.
     */
    override fun onFailure(t: BaseArrayBean<FileUpdataBean>) {
        MLog.v("uploadFile3:" + t)
        if (flag) {
            val bean = PictureBean(
                file.path,
                agentWebUtils.appJsCallBack?.uploadParam,
                null,
                agentWebUtils.getRandomString()
            )
            agentWebUtils.unifyFailFileList.add(bean)
        } else {
            if ("1" == agentWebUtils.appJsCallBack?.offline) {
                val provinces = ArrayList<PictureBean>()
                provinces.add(
                    PictureBean(
                        file.path,
                        agentWebUtils.appJsCallBack?.uploadParam,
                        null,
                        agentWebUtils.getRandomString()
                    )
                )
                val s =
                    function + "(" + Gson().toJson(provinces) + ");"
                agentWebUtils.agentWeb?.webCreator?.webView?.evaluateJavascript(s, null)
            }
        }
        updataFileCallBack.onFileUpdataFail(fileIndex, t.msg)
    }
}
