/*
 * Handles a token renewal response. A non-empty token replaces the one in the stored login bean,
 * and the session is saved again through MemberManager.login. The timer string given at
 * construction is then written to default MMKV under "renewalToken". Failures are only logged.
 */
package com.dallevan.workbench.activity

import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.util.MLog
import com.hw.common.bean.BaseObjectBean
import com.tencent.mmkv.MMKV

class RenewalTokenObserver(timer:String): BaseObserver<String>() {

    private var timer = ""
    init {
        this.timer = timer
    }
    override fun onFailure(t: BaseObjectBean<String>) {
        MLog.v("renewalTokenErr",t)

    }

    override fun onSuccees(t: BaseObjectBean<String>) {
        MLog.v("renewalToken")
        // A null or empty token stores nothing, so the timer is not recorded either.
        if((t.data?.length?:0)>0){
            // Both !! throw if no member is logged in or MemberManager has no instance.
            val loginBean = MemberManager.getInstane()!!.loginBean!!
            val loginBeanString = MemberManager.getInstane()!!.loginBeanString!!
            loginBean.token = t.data
            MemberManager.getInstane()!!.login(loginBean,loginBeanString)

            MMKV.defaultMMKV().encode("renewalToken",timer)
        }
    }

    override fun onSuccees(msg: String) {
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        MLog.v("renewalTokenErr",e?.message)
    }

}
