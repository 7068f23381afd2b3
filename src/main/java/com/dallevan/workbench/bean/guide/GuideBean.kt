/*
 * Three integer values, compared and copied through data-class generated methods.
 */
package com.dallevan.workbench.bean.guide

data class GuideBean(
    //控制上下位置
    var top: Int,
    //控制左右位置
    var start: Int,
    var d: Int
)
