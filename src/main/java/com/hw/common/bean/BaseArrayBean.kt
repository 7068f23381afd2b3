package com.hw.common.bean

import java.util.ArrayList

/**
 * Response envelope whose payload is a list; data stays null when none is set. data is a val (Gson
 * fills it), so a null check on it smart-casts, and T is covariant like BaseObjectBean's.
 */
class BaseArrayBean<out T> : BaseDataBean() {
    val data: ArrayList<@UnsafeVariance T>? = null

    override fun toString(): String {
        return "BaseArrayBean{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\''.toString() +
                ", requestId='" + requestId + '\''.toString() +
                ", success=" + success +
                ", timestamp='" + timestamp + '\''.toString() +
                '}'.toString()
    }
}
