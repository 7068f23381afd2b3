/*
 * Data class of three nullable strings; SmsBean() leaves all three null.
 */
package com.dallevan.workbench.bean

data class SmsBean(
        var title:String?=null,
        var url:String?=null,
        var pageCode:String?=null
)
