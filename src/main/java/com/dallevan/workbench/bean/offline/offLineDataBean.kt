/*
 * Carries a type label, a JSON string payload and an id.
 */
package com.dallevan.workbench.bean.offline

data class offLineDataBean(
        var type: String?=null,//各种类型
        var data:String?=null,//返回值（json数据）
        var id: String? = null,
)
