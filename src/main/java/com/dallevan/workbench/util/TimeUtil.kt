package com.dallevan.workbench.util

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class TimeUtil(delatTime: Int,timeType:TimeUnit) {

    var todo:Todo?=null

    /**
     * Set in onSubscribe; disposing it from outside before the delay ends cancels the callback.
     */
    private var mDisposable: Disposable?=null

    interface Todo {
        fun something()
    }

    init {
        delayTimeToDo(delatTime,timeType)
    }

    /**
     * 延时执行函数
     */
    private fun delayTimeToDo(dalayTime:Int,type:TimeUnit) {
        Observable.fromArray("a")
            .subscribeOn(Schedulers.io())//让获取emitter的在子线程中完成，(操作符前面)
            .delay(dalayTime.toLong(),type)//延迟dalayTime后再发射
            .observeOn(AndroidSchedulers.mainThread())//让响应subscribe的事件在主线程中进行(操作符后面)
            .subscribe(object :Observer<Any>{
                override fun onSubscribe(d: Disposable) { mDisposable = d }
                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    todo?.something()
                    mDisposable?.dispose()
                }
                override fun onNext(o: Any) {}
            })
    }

    fun getmDisposable(): Disposable? {
        return mDisposable
    }

    fun setmDisposable(mDisposable: Disposable?) {
        this.mDisposable = mDisposable
    }
}
