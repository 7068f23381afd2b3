package com.hw.common.bean

/**
 * Response envelope carrying one payload object of type T; data defaults to null.
 */
class BaseObjectBean<T> : BaseDataBean() {
    var data: T? = null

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
