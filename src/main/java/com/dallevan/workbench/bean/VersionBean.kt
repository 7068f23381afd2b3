/*
 * Carries one app version record as mutable Serializable fields. Every field is nullable or has a
 * default, so any subset may be filled in. toString prints all of them for logging.
 */
package com.dallevan.workbench.bean

import java.io.Serializable

/**
 * APP版本
 */
class VersionBean : Serializable {
    /**
     * Starts null; the class has only the implicit no-argument constructor, so every field is set
     * after construction.
     */
    var id: String? = null

    /**
     * Unlike most fields here, it has no description; it starts null like the others.
     */
    var createId: String? = null

    /**
     * 背景图片
     */
    var backgroundImage: String? = null

    /**
     * 更新内容
     */
    var updateContent: String? = null

    /**
     * 版本
     */
    var versionNumber: String? = null

    /**
     * 版本最低要求
     */
    var lowestVersion: String? = null

    /**
     * 平台分类
     */
    var platformType: String? = null

    /**
     * 发布类型
     */
    var releaseType: Int? = null

    /**
     * 下载路径
     */
    var downloadLink: String? = null

    /**
     * 是否启用
     */
    var enableDisableStatus = 0

    /**
     * 创建时间
     */
    var createTime: String? = null

    /**
     * 创建人
     */
    var createBy: String? = null

    /**
     * 平台名称
     */
    var platformTypeName: String? = null

    /**
     * 强制更新标志
     */
    var constraintUpdate = 0

    /**
     * Also undocumented; it stays null unless assigned, unlike constraintUpdate, which defaults to
     * 0.
     */
    var enableDate: String? = null

    /**
     * 提醒频次标识
     */
    var remindFrequencyFlag = false

    /**
     * 升级类型
     */
    var upgradeType: Int? = null

    /**
     * 强制更新标志
     */
    var forcedFlag: Int? = null

    /**
     * Lists every property in an order that differs from the declaration order, and unset values
     * print as null.
     */
    override fun toString(): String {
        return "VersionBean(platformTypeName=$platformTypeName, constraintUpdate=$constraintUpdate, downloadLink=$downloadLink, id=$id, createTime=$createTime, enableDisableStatus=$enableDisableStatus, platformType=$platformType, createBy=$createBy, versionNumber=$versionNumber, backgroundImage=$backgroundImage, createId=$createId, updateContent=$updateContent, enableDate=$enableDate, lowestVersion=$lowestVersion, releaseType=$releaseType, remindFrequencyFlag=$remindFrequencyFlag, upgradeType=$upgradeType, forcedFlag=$forcedFlag)"
    }
}
