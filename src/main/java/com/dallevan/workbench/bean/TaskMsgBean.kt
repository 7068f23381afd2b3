/*
 * Holds one task message as a mutable, Serializable record: type, readFlag and invalidFlag are Int
 * fields starting at 0, every other field is a nullable String starting at null, and toString
 * writes them all out in declaration order with hand-built concatenation.
 */
package com.dallevan.workbench.bean

import java.io.Serializable

class TaskMsgBean:Serializable{

    var id:String?=null
    var noticeTitle:String?=null
    var noticeContent:String?=null
    var type:Int=0
    var relationId:String?=null
    var projectName:String?=null
    var projectCode:String?=null
    var userId:String?=null
    var userRole:String?=null
    var userRoleId:String?=null
    /**
     * readFlag and invalidFlag are non-null, so they always print as numbers, 0 when never set.
     */
    var readFlag:Int=0
    var invalidFlag:Int=0
    var invalidState:String?=null
    var overTime:String?=null
    var operationTime:String?=null
    var operationResult:String?=null
    var userName:String?=null
    var remark:String?=null
    var readTime:String?=null
    var invalidTime:String?=null
    var createBy:String?=null
    var time:String?=null
    var noticeNums:String?=null
    var content:String?=null
    var timeTile:String?=null
    var read:String?=null
    var noticeModule:String?=null
    var url:String?=null

    /**
     * String fields are wrapped in single quotes and Int fields are not; the quote Char is turned
     * into a String with toString before concatenation, and a null field still prints inside
     * quotes, so a fresh object begins TaskMsgBean{id='null', noticeTitle='null',
     * noticeContent='null', type=0.
     */
    override fun toString(): String {
        // The closing brace Char is converted the same way, so the text always ends with } after
        // the url entry.
        return "TaskMsgBean{" +
                "id='" + id + '\''.toString() +
                ", noticeTitle='" + noticeTitle + '\''.toString() +
                ", noticeContent='" + noticeContent + '\''.toString() +
                ", type=" + type +
                ", relationId='" + relationId + '\''.toString() +
                ", projectName='" + projectName + '\''.toString() +
                ", projectCode='" + projectCode + '\''.toString() +
                ", userId='" + userId + '\''.toString() +
                ", userRole='" + userRole + '\''.toString() +
                ", userRoleId='" + userRoleId + '\''.toString() +
                ", readFlag=" + readFlag +
                ", invalidFlag=" + invalidFlag +
                ", invalidState='" + invalidState + '\''.toString() +
                ", overTime='" + overTime + '\''.toString() +
                ", operationTime='" + operationTime + '\''.toString() +
                ", operationResult='" + operationResult + '\''.toString() +
                ", userName='" + userName + '\''.toString() +
                ", remark='" + remark + '\''.toString() +
                ", readTime='" + readTime + '\''.toString() +
                ", invalidTime='" + invalidTime + '\''.toString() +
                ", createBy='" + createBy + '\''.toString() +
                ", time='" + time + '\''.toString() +
                ", noticeNums='" + noticeNums + '\''.toString() +
                ", content='" + content + '\''.toString() +
                ", timeTile='" + timeTile + '\''.toString() +
                ", read='" + read + '\''.toString() +
                ", noticeModule='" + noticeModule + '\''.toString() +
                ", url='" + url + '\''.toString() +
                '}'.toString()
    }
}
