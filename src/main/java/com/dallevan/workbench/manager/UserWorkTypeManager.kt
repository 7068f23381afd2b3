/*
 * Holds the app-wide list of user work types through a lazily built singleton. When the instance
 * is built, the list is first parsed from the usertype.json asset, so it is available without the
 * network. initData() then asks the server and swaps in its list if that list is non-empty. The
 * field is volatile because the swap happens on an io scheduler thread while readers may be on any
 * thread.
 */
package com.dallevan.workbench.manager

import com.alibaba.fastjson.JSON
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.bean.UserWorkType
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.StrUtils
import com.hw.common.bean.BaseArrayBean
import io.reactivex.schedulers.Schedulers

class UserWorkTypeManager {

    @Volatile
    var userWorkTypes: MutableList<UserWorkType>? = ArrayList()

    /**
     * Replaces the empty ArrayList at once, so whatever the asset parse yields becomes the
     * starting list.
     */
    init {
        userWorkTypes = JSON.parseArray(
            StrUtils.getStrFromAssets("usertype.json"),
            UserWorkType::class.java
        )
    }

    fun initData() {
        // No observeOn is set, so the callbacks run on the io thread. Failures leave the current
        // list as it is.
        RetrofitClient.getInstance()!!.sysApi!!
            .positionType()
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseArrayObserver<UserWorkType>() {
                override fun onFailure(t: BaseArrayBean<UserWorkType>) {

                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {

                }

                override fun onSuccees(listBaseArrayBean: BaseArrayBean<UserWorkType>) {
                    val list = listBaseArrayBean.data
                    // A null or empty server list is ignored, so the asset list is never replaced
                    // by nothing.
                    if (list != null && !list.isEmpty()) {
                        userWorkTypes = list
                    }
                }

                override fun onSuccees(msg: String) {
                }
            })
    }

    companion object {
        @Volatile
        private var sInstane: UserWorkTypeManager? = null
        @JvmStatic
        fun getInstane(): UserWorkTypeManager {
            if (sInstane == null) {
                synchronized(UserWorkTypeManager::class.java) {
                    if (sInstane == null) {
                        sInstane = UserWorkTypeManager()
                    }
                }
            }
            return sInstane!!
        }

        /** Kotlin's property form of getInstane(). */
        val instane: UserWorkTypeManager?
            @JvmName("instaneProp") get() = getInstane()
    }
}
