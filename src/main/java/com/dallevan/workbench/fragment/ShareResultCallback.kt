/*
 * Receives picture selector results for MineFragment and passes the first item's realPath to it;
 * an empty result or a cancel does nothing.
 */
package com.dallevan.workbench.fragment

import com.dallevan.workbench.util.MLog
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class ShareResultCallback(private val flag: Int,private val fragment:MineFragment) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: MutableList<LocalMedia?>) {
        if(result.isNotEmpty()){
            val realPath = result[0]!!.realPath
            MLog.i("F阿萨德发阿斯蒂芬按时",realPath, result[0])
            // A flag of 2 sends the path as a video; any other value sends it as an image.
            if(flag == 2){
                fragment.sendShareVideo(realPath)
            }else{
                fragment.sendShareImg(realPath)
            }
        }
    }

    override fun onCancel() {
    }
}
