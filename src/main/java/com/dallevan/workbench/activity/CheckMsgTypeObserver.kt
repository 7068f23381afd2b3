/*
 * Receives the type list response and, when it holds at least one item, stores that list in the
 * shared App.typeList; the other three callbacks do nothing.
 */
package com.dallevan.workbench.activity

import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.statistics.TypeBean
import com.hw.common.bean.BaseArrayBean

class CheckMsgTypeObserver: BaseArrayObserver<TypeBean>() {
    override fun onFailure(t: BaseArrayBean<TypeBean>) {
    }

    override fun onSuccees(t: BaseArrayBean<TypeBean>) {
        // A null list counts as size 0, so an empty or missing list keeps whatever App.typeList
        // already held.
        if(t.data?.size?:0>0){
            App.typeList = t.data!!
        }
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
    }

    override fun onSuccees(msg: String) {
    }

}
