/*
 * Keeps the signed-in user's session as a process-wide singleton. The login data, the chosen org
 * role and the headquarters info are held both in fields and in MMKV. The fields are read back
 * from MMKV when the instance is first built, so a restart restores the last session. Both login()
 * and selectEdRule() must run before isLogin() turns true, and setHeadquarters() fills in
 * headquarters from the server. logout() deletes web storage and calls the server, and clearData()
 * wipes the fields, calls CacheDataManager.clearAllCache and removes the stored keys whether that
 * call succeeds or fails. Changes are announced on the default EventBus.
 */
package com.dallevan.workbench.manager

import android.os.Parcelable
import android.text.TextUtils
import android.webkit.WebStorage
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.HeadquartersBean
import com.dallevan.workbench.bean.LoginBean
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.CacheDataManager
import com.dallevan.workbench.util.MLog
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class MemberManager private constructor() {

    /**
     * Persists to MMKV before updating the fields, and posts loginBean only after the fields are
     * set, so a subscriber that reads this singleton sees the new login. A null mobile is stored
     * as an empty string, and IS_NEWLOGIN is set true here while nothing in this class clears it.
     */
    fun login(loginBean: LoginBean, loginBeanString: String) {
        MMKV.defaultMMKV()
            .encode(KEY_SAVE_USER_DATA, loginBean as Parcelable)
        MMKV.defaultMMKV().encode(KEY_SAVE_USER_DATA_STRING, loginBeanString)
        MMKV.defaultMMKV().encode(KEY_SAVE_LAST_LOGIN_PHONE, loginBean.mobile ?: "")
        MMKV.defaultMMKV().encode(IS_NEWLOGIN, true)
        this.loginBean = loginBean
        this.loginBeanString = loginBeanString
        EventBus.getDefault().post(loginBean)

    }


    /**
     * False for a null bean, a null token or an empty token. For example, a token of "" gives
     * false, while any one-character token gives true.
     */
    fun isRightLoginBean(loginBean: LoginBean?): Boolean {
        if (loginBean?.token == null) return false
        return loginBean.token?.isNotEmpty() == true
    }

    /**
     * Web storage is deleted at once, while the session data is cleared only when the server call
     * in logoff() answers.
     */
    fun logout() {
        WebStorage.getInstance().deleteAllData()
        logoff()
    }

    /**
     *退出登录:清除数据
     */
    private fun logoff() {
        // The device token and deviceType "0" are sent both in the JSON body and as separate
        // arguments to the logout call.
        val editParam: MutableMap<String, Any?> = HashMap()
        editParam["deviceToken"] = App.deviceToken
        editParam["deviceType"] = "0"
        RetrofitClient.getInstance()!!.sysApi!!
            .logout(
                RequestBodyUtil.getRequestBody(editParam),
                App.deviceToken,
                "0"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any?>() {
                // All four callbacks, success or failure, end in clearData(), so the local logout
                // does not depend on the server accepting it. Only the log tag differs between
                // them.
                override fun onSuccees(t: BaseObjectBean<Any?>) {
                    MLog.v("logout")
                    clearData()
                }

                override fun onSuccees(msg: String) {
                    MLog.v("logout1")
                    clearData()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    MLog.v("logout2")
                    clearData()
                }

                override fun onFailure(t: BaseObjectBean<Any?>) {
                    MLog.v("logout3")
                    clearData()
                }
            })
    }

    /**
     * 清除用户信息
     */
    fun clearData() {
        // Leaves KEY_SAVE_LAST_LOGIN_PHONE and IS_NEWLOGIN in MMKV, so the last phone number
        // survives a logout. App.cxt must be non-null here or the !! throws.
        loginBean = null
        loginBeanString = ""
        selectRule = null
        headquarters = null
        CacheDataManager.clearAllCache(App.cxt!!)
        MMKV.defaultMMKV().remove(KEY_SAVE_USER_DATA)
        MMKV.defaultMMKV().remove(KEY_SAVE_USER_DATA_STRING)
        MMKV.defaultMMKV().remove(KEY_SAVE_SELECT_RULE)
        MMKV.defaultMMKV().remove(KEY_SAVE_HEADQUARTERS)

    }

    fun isLogin(): Boolean {
        // Both a login and a chosen rule are needed. Right after login() and before
        // selectEdRule(), selectRule can still be null, and this returns false.
        if (loginBean != null && selectRule != null) {
            return isRightLoginBean(loginBean)
        }
        return false
    }

    /** Kotlin's property form of isLogin(). */
    val isLogin: Boolean
        @JvmName("isLoginProp") get() = isLogin()

    /**
     * 选择规则
     */
    fun selectEdRule(selectRule: LoginBean.OrgListBean) {
        // The field and MMKV are updated before the CHANGE_USER_RULE event is posted, so listeners
        // read the new rule.
        this.selectRule = selectRule
        MMKV.defaultMMKV().encode(KEY_SAVE_SELECT_RULE, selectRule as Parcelable)
        //通知规则切换
        EventBus.getDefault().post(EventMsg("CHANGE_USER_RULE"))
        // Device registration runs only when a device token exists. userId is null if no one is
        // logged in, and every response is ignored.
        if (!TextUtils.isEmpty(App.deviceToken)) {
            val editParam: MutableMap<String, Any?> = HashMap()
            editParam.put("deviceToken", App.deviceToken)
            editParam.put("userId", loginBean?.id)
            editParam.put("deviceType", "0")
            editParam.put("functionType", selectRule.roleType)
            RetrofitClient.getInstance()!!.sysApi!!
                .createUserDevice(RequestBodyUtil.getRequestBody(editParam))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any?>() {
                    override fun onSuccees(t: BaseObjectBean<Any?>) {

                    }

                    override fun onSuccees(msg: String) {
                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    }

                    override fun onFailure(t: BaseObjectBean<Any?>) {
                    }
                })
        }
    }

    //获取总部信息
    fun setHeadquarters() {
        RetrofitClient.getInstance()!!.sysApi!!
            .getHeadquarters()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<HeadquartersBean>() {
                override fun onSuccees(headquartersBeanBaseObjectBean: BaseObjectBean<HeadquartersBean>) {
                    // Only non-null data replaces the stored headquarters. Empty responses and
                    // failures keep the previous value in memory and in MMKV.
                    if (headquartersBeanBaseObjectBean.data != null) {
                        headquarters = headquartersBeanBaseObjectBean.data as HeadquartersBean
                        MMKV.defaultMMKV()
                            .encode(KEY_SAVE_HEADQUARTERS, headquarters as Parcelable?)
                    }
                }

                override fun onSuccees(msg: String) {
                }

                override fun onFailure(t: BaseObjectBean<HeadquartersBean>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }
            })
    }

     /**
      * These initializers run when the singleton is first built, restoring the last saved session
      * from MMKV. loginBeanString falls back to "" when nothing is stored.
      */
     @get:JvmName("loginBeanProp")
     var loginBean: LoginBean? = MMKV.defaultMMKV().decodeParcelable(KEY_SAVE_USER_DATA, LoginBean::class.java)
     var loginBeanString: String? = MMKV.defaultMMKV().decodeString(KEY_SAVE_USER_DATA_STRING,"")
     @get:JvmName("selectRuleProp")
     var selectRule: LoginBean.OrgListBean? = MMKV.defaultMMKV().decodeParcelable(KEY_SAVE_SELECT_RULE, LoginBean.OrgListBean::class.java)
     var headquarters: HeadquartersBean? = MMKV.defaultMMKV().decodeParcelable(KEY_SAVE_HEADQUARTERS, HeadquartersBean::class.java)


    /** Getter forms that Kotlin callers and Java use. */
    fun getLoginBean(): LoginBean? = loginBean

    fun getSelectRule(): LoginBean.OrgListBean? = selectRule

    companion object {

         /**
          * These are MMKV keys. clearData() removes the first four but not the last-login phone or
          * IS_NEWLOGIN.
          */
         const val KEY_SAVE_USER_DATA = "KEY_SAVE_USER_DATA"
         const val KEY_SAVE_USER_DATA_STRING = "KEY_SAVE_USER_DATA_STRING"
         const val KEY_SAVE_SELECT_RULE = "KEY_SAVE_SELECT_RULE"
         const val KEY_SAVE_HEADQUARTERS = "KEY_SAVE_HEADQUARTERS"
         const val KEY_SAVE_LAST_LOGIN_PHONE = "KEY_SAVE_LAST_LOGIN_PHONE"
         const val KEY_LATITUDE = "KEY_LATITUDE"
         const val KEY_LONGITUDE = "KEY_LONGITUDE"
         const val GET_LOCATION = "GET_LOCATION"
         //是否为新登录
         const val IS_NEWLOGIN = "IS_NEWLOGIN"

        @Volatile
        private var sInstane: MemberManager? = null
        @JvmStatic
        fun getInstane(): MemberManager {
            // Double-checked locking: the volatile field makes the instance built inside the lock
            // visible to other threads, so the constructor and its MMKV reads run once.
            if (sInstane == null) {
                synchronized(MemberManager::class.java) {
                    if (sInstane == null) {
                        sInstane = MemberManager()
                    }
                }
            }
            return sInstane!!
        }

        /** Kotlin's property form of getInstane(). */
        val instane: MemberManager?
            @JvmName("instaneProp") get() = getInstane()
    }
}
