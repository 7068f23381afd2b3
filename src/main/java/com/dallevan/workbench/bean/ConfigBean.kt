/*
 * Holds one nullable configuration value as a string, null by default.
 */
package com.dallevan.workbench.bean

data class ConfigBean(
    var checkDistance:String?=null//距离限制-区域配置
)
