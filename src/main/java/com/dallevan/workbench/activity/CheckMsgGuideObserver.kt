/*
 * Receives the guide list response and, when it holds at least one item, stores that list in the
 * shared App.guideBeanArrayList; the other three callbacks do nothing.
 */
package com.dallevan.workbench.activity

import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.GuideBean
import com.hw.common.bean.BaseArrayBean

class CheckMsgGuideObserver: BaseArrayObserver<GuideBean>(){
    override fun onFailure(t: BaseArrayBean<GuideBean>) {
    }

    override fun onSuccees(t: BaseArrayBean<GuideBean>) {
        // A null list counts as size 0, so an empty or missing list leaves the previously stored
        // one untouched.
        if(t.data?.size?:0>0){
            App.guideBeanArrayList = t.data!!
        }
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
    }

    override fun onSuccees(msg: String) {
    }

}
