/*
 * Checks how BaseObserver sends replies to its callbacks. The test logs in with a wrong password
 * and then the right one, calls the current-user endpoint after logging in and again after logging
 * out, and calls it once more with the server stopped. call() turns whichever callback fired into
 * a tagged string, so each case is a single prefix check.
 */
package com.dallevan.workbench.net

import com.dallevan.workbench.AppTest
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.bean.LoginBean
import com.google.gson.Gson
import com.hw.common.bean.BaseObjectBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** How BaseObserver sorts the server's replies: success, business failure, forced re-login. */
class BaseObserverTest : AppTest() {

    /**
     * Subscribes on the io scheduler and observes on the main thread, then lets waitFor run until
     * a callback sets result. Each callback writes a distinct prefix. Success carries the reply's
     * data as JSON, so the caller can parse it back.
     */
    private fun <T> call(observable: Observable<BaseObjectBean<T>>): String {
        var result: String? = null
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<T>() {
                override fun onSuccees(t: BaseObjectBean<T>) { result = "success:" + Gson().toJson(t.data) }
                override fun onSuccees(msg: String) { result = "relogin:$msg" }
                override fun onFailure(t: BaseObjectBean<T>) { result = "failure:${t.code}:${t.msg}" }
                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) { result = "error:$isNetWorkError" }
            })
        waitFor("reply") { result != null }
        return result!!
    }

    private fun login(password: String) = call(RetrofitClient.instance!!.sysApi!!.accountLogin(
        RequestBodyUtil.getRequestBody(hashMapOf("mobile" to "13800000001", "password" to password))))

    @Test
    fun repliesSortIntoSuccessFailureAndForcedRelogin() {
        val wrong = login("wrong")
        assertTrue(wrong, wrong.startsWith("failure:"))

        val ok = login("123456")
        assertTrue(ok, ok.startsWith("success:"))
        val bean = Gson().fromJson(ok.removePrefix("success:"), LoginBean::class.java)
        // The login is stored in MemberManager and the first org is selected before the test
        // expects the current-user call to succeed.
        MemberManager.instane!!.login(bean, ok.removePrefix("success:"))
        MemberManager.instane!!.selectEdRule(bean.orgList!![0]!!)
        assertTrue(call(RetrofitClient.instance!!.sysApi!!.getCurrentLoginUser()).startsWith("success:"))

        // After logout, the same current-user call must arrive through the relogin callback, not
        // the failure callback.
        call(RetrofitClient.instance!!.sysApi!!.logout(RequestBodyUtil.getRequestBody(HashMap()), "", "0"))
        assertTrue(call(RetrofitClient.instance!!.sysApi!!.getCurrentLoginUser()).startsWith("relogin:"))

        // With the server stopped there is no reply at all, so the error callback fires with
        // isNetWorkError true.
        server.stop()
        assertEquals("error:true", call(RetrofitClient.instance!!.sysApi!!.getCurrentLoginUser()))
    }
}
