/*
 * Describes a banner image by its path plus horizontal and vertical alignment strings.
 */
package com.dallevan.workbench.bean.offline

data class BannerImageBean(
    var imgPath: String? = null,//图片地址
    var horizontalType: String?=null,//水平对齐方式"left":居左"middle":居中"right":居右
    var verticalType: String?=null,//垂直对齐方式"top":居上"middle":居中"bottom":居下
)
