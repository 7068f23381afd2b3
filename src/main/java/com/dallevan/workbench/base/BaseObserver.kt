/*
 * Turns RxJava events for a BaseObjectBean stream into four abstract callbacks and keeps the
 * subscription handle so it can dispose it. onNext routes each bean by its success flag. onError
 * classifies the throwable as a network, HTTP or other error, reports one HTTP case through the
 * string onSuccees, and then calls onComplete itself, so disposal runs on both terminal paths.
 */
package com.dallevan.workbench.base

import android.accounts.NetworkErrorException
import com.dallevan.workbench.util.MLog
import com.hw.common.bean.BaseObjectBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

@JvmSuppressWildcards
abstract class BaseObserver<T> : Observer<@JvmSuppressWildcards BaseObjectBean<T>> {
    /**
     * Set in onSubscribe and disposed in onComplete; if it is still null, the safe call does
     * nothing.
     */
    var disposable: Disposable?=null
    @Throws(Exception::class)
    protected abstract fun onSuccees(msg: String)
    @Throws(Exception::class)
    protected abstract fun onSuccees(t: BaseObjectBean<T>)
    @Throws(Exception::class)
    protected abstract fun onFailure(t: BaseObjectBean<T>)
    @Throws(Exception::class)
    protected abstract fun onFailure(e: Throwable?, isNetWorkError: Boolean)
    override fun onSubscribe(d: Disposable) {
        this.disposable= d
    }

    override fun onNext(tBaseEntity: BaseObjectBean<T>) {
        try {
            if (tBaseEntity.success) onSuccees(tBaseEntity)
            else onFailure(tBaseEntity)

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun onError(e: Throwable) {
        try {
            // Only these five types count as network errors (isNetWorkError = true). Every other
            // throwable gets false.
            if (e is ConnectException
                || e is TimeoutException
                || e is SocketTimeoutException
                || e is NetworkErrorException
                || e is UnknownHostException
            ) {
                onFailure(e, true) //网络错误
            } else if (e is HttpException) {
                // The error body can be read only once, so it is kept in a local for both the log
                // and the substring test.
                val body = e.response().errorBody()?.string()
                MLog.v("baseonserver codeErr", e.code(), e.message(), body)
                //错误体含5001时取出message按成功回调
                if (body?.contains("5001") == true) {

                    var message = ""
                    try {
                        message = JSONObject(body).getString("message")
                    } catch (e: JSONException) {
                    }
                    onSuccees(message)

                } else {
                    onFailure(e, false)
                }

            } else {
                onFailure(e, false) //非网络原因的错误

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // RxJava does not call onComplete after onError, so it is called here. A subclass that
        // overrides onComplete also sees this call after errors, and if it skips super, the
        // disposal is skipped too.
        onComplete()

        }

    override fun onComplete() {
        disposable?.dispose()

        }
    }
