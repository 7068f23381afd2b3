/*
 * Carries an rtmp string, an expiry date string and a nullable status flag, all null until set.
 */
package com.dallevan.workbench.bean.live

class StreamBean {
    var expireDate: String? = null

    var rtmp: String? = null
    var status: Boolean? = null
    override fun toString(): String {
        return "StreamBean(expireDate=$expireDate, rtmp=$rtmp, status=$status)"
    }
}
