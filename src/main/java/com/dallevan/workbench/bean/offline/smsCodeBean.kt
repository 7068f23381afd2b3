/*
 * Holds an SMS code, a type, a link to parse and a web URL.
 */
package com.dallevan.workbench.bean.offline

data class smsCodeBean(
    var smsCode:String?=null,
    var type:String?=null,
    var wxUrlParam:String?=null,//需要解析的微信/浏览器链接
    var url:String?=null,//网页链接
)
