/*
 * Holds the details of a photo-taking task, plus one nested sample entry and a list of such
 * entries. Both classes are plain mutable holders, and every field defaults to null. Serializable
 * lets the whole object graph go through Java serialization, so the nested class must be
 * Serializable too.
 */
package com.dallevan.workbench.bean.message

import java.io.Serializable

class TakePhotoBean : Serializable {

    /**
     * 工程名
     */
    var projectName: String? = null

    /**
     * 报告类型
     */
    var reportType: String? = null

    /**
     * 任务内容
     */
    var content: String? = null

    /**
     * 危险等级
     */
    var applyScenes: String? = null

    /**
     * 岗位名称
     */
    var dutyName: String? = null


    /**
     * 文字颜色
     */
    var watermarkType: String? = null


    /**
     * 提示信息
     */
    var tipMsg: String? = null


    /**
     * 照片信息
     */
    var sampleData: TakePhoto2Bean? = null


    /**
     * 照片列表
     */
    var sampleList: List<TakePhoto2Bean>? = null

    /**
     * 任务信息
     */
    var uploadParam: String? = null
    var offline: String? = null

    /**
     * Prints all eleven properties in declaration order. sampleData and sampleList print through
     * TakePhoto2Bean.toString, so nested entries show their fields instead of an object hash.
     */
    override fun toString(): String {
        return "TakePhotoBean(projectName=$projectName, reportType=$reportType, content=$content, applyScenes=$applyScenes, dutyName=$dutyName, watermarkType=$watermarkType, tipMsg=$tipMsg, sampleData=$sampleData, sampleList=$sampleList, uploadParam=$uploadParam, offline=$offline)"
    }


    /**
     * This is a nested class, not an inner one, so it keeps no reference to an outer TakePhotoBean
     * and can be created on its own.
     */
    class TakePhoto2Bean : Serializable {
        /**
         * 材料名称
         */
        var categoryName: String? = null

        /**
         * 描述
         */
        var description: String? = null

        /**
         * 示例图片
         */
        var sampleGraph: String? = null

        /**
         * 示例图片列表
         */
        var sampleGraphs: List<String>? = null

        /**
         * 功能类型：0-默认-不限定方式；1-仅拍摄-不允许从相册中获取图片或视频；2-仅相册-不允许直接拍摄
         */
        var shootWay: Int? = null

        /**
         * 内容类型：0-默认-不限定类型；1-仅图片；2-仅视频
         */
        var shootType: Int? = null

        /**
         * 名称
         */
        var name: String? = null

        /**
         * id
         */
        var id: String? = null

        /**
         * A null shootWay or shootType prints as "null", which is distinct from the documented
         * code 0.
         */
        override fun toString(): String {
            return "TakePhoto2Bean(categoryName=$categoryName, description=$description, sampleGraph=$sampleGraph, sampleGraphs=$sampleGraphs, shootWay=$shootWay, shootType=$shootType, name=$name, id=$id)"
        }
    }

}
