package com.hw.common.bean

/**
 * Response envelope carrying one payload object of type T; data defaults to null. T is covariant
 * (Gson fills data), so a BaseObserver<X?> takes an Observable of BaseObjectBean<X>.
 */
class BaseObjectBean<out T> : BaseDataBean() {
    val data: T? = null

    override fun toString(): String {
        return "BaseObjectBean{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\''.toString() +
                ", requestId='" + requestId + '\''.toString() +
                ", success=" + success +
                ", timestamp='" + timestamp + '\''.toString() +
                '}'.toString()
    }
}
