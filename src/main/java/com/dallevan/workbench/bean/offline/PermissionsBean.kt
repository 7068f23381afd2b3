/*
 * Groups a list of permission names with tip and content text.
 */
package com.dallevan.workbench.bean.offline

data class PermissionsBean(
    var auths: MutableList<String>? = null,
    var tip: String? = null,
    var content: String? = null
)
