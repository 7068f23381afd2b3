/*
 * Plain holder for account binding info, where null flags are distinct from 0 and mean the value
 * was never set.
 */
package com.dallevan.workbench.bean.wx

class BindInfoBean {
    var phone: String? = null //手机号
    var nickname: String? = null //企业微信昵称
    var entWxBindFlag: Int? = null//0 - 未绑定， 1- 绑定
    var wxBindFlag: Int? = null//		微信绑定 0 - 未绑定， 1- 绑定

    override fun toString(): String {
        return "BindInfoBean(phone=$phone, nickname=$nickname, entWxBindFlag=$entWxBindFlag, wxBindFlag=$wxBindFlag)"
    }

}
