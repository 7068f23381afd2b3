/*
 * One day's record of points, status and flags, all non-null.
 */
package com.dallevan.workbench.bean.invite

data class IntegralBean(
    var day: Int,
    var dayStr: String,
    var points: Int,
    var status: Int,
    var todayFlag: Int
)
