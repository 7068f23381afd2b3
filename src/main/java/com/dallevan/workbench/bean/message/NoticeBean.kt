/*
 * Holds one notice as it is listed: its content, type, module, link and time strings, plus its
 * read and delete state.
 */
package com.dallevan.workbench.bean.message

class NoticeBean {


    var id: String? = null
    var noticeContent: String? = null
    /**
     * Non-null, unlike the string fields, so a notice with no value set reads as 0.
     */
    var readFlag = 0
    var relationId: String? = null
    var createTime: String? = null
    var noticeModuleCode: String? = null
    var noticeTypeCode: String? = null
    var noticeTypeName: String? = null
    var url: String? = null
    var invalidState: String? = null
    var operationResult: String? = null
    var myTime: String? = null
    /**
     * Defaults to false and can never be null.
     */
    var isDelete = false
    override fun toString(): String {
        return "NoticeBean(id=$id, noticeContent=$noticeContent, readFlag=$readFlag, relationId=$relationId, createTime=$createTime, noticeModuleCode=$noticeModuleCode, noticeTypeCode=$noticeTypeCode, noticeTypeName=$noticeTypeName, url=$url, invalidState=$invalidState, operationResult=$operationResult, myTime=$myTime, isDelete=$isDelete)"
    }


}
