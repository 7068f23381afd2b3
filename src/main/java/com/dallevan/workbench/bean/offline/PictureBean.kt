/*
 * Holds one picture record. id and associationId default to empty strings, not null. file is a
 * transient JVM field, so Java serialization leaves it out.
 */
package com.dallevan.workbench.bean.offline

import java.io.File

data class PictureBean (
    var offlineIdentifier:String?=null,//识别id
    var uploadParam:String?=null,//上传后的返回值
    var params:String?=null,//参数信息
    var id:String?="",
    var associationId:String="",//关联taskId
    @Transient var file: File? = null,//本地文件，不发给页面
)
