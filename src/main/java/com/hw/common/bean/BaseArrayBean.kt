package com.hw.common.bean

import java.util.ArrayList

/**
 * Response envelope whose payload is a list; data stays null when none is set.
 */
class BaseArrayBean<T> : BaseDataBean() {
    var data: ArrayList<T>? = null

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
