package com.dallevan.workbench.bean.wx

/**
 * The one-key login token reply of the Aliyun auth SDK.
 */
class AliyunPhoneBean {
    var token: String = ""

    override fun toString(): String {
        return "AliyunPhoneBean(token=$token)"
    }
}
