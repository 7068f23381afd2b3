/*
 * Data class pairing a string key with a nullable Long value.
 */
package com.dallevan.workbench.bean

data class SystemConfigBean(
    var paramKey: String? = null,
    var paramValue: Long? = null,
    var remark: String? = null,
    var status: Int? = null
)
