/*
 * Holds one notice message as a mutable record whose fields all start empty; being Serializable
 * lets the whole object go through Java serialization, and toString lists every field by name in
 * declaration order.
 */
package com.dallevan.workbench.bean

import java.io.Serializable

class NoticeMsgBean:Serializable{
    var createBy:String?=null
    var createId:String?=null
    var time:String?=null
    var id:String?=null
    var messageBrief:String?=null
    var messageContent:String?=null
    var messageContentHtml:String?=null
    var messageState:Int?=null
    var messageTitle:String?=null
    var organization:String?=null
    var organizationId:String?=null
    /**
     * Unlike the other fields, type is a non-null Int that starts at 0 rather than null, so it
     * always prints as a number.
     */
    var type:Int=0
    var read:String?=null
    var noticeModule:String?=null
    override fun toString(): String {
        return "NoticeMsgBean(createBy=$createBy, createId=$createId, time=$time, id=$id, messageBrief=$messageBrief, messageContent=$messageContent, messageContentHtml=$messageContentHtml, messageState=$messageState, messageTitle=$messageTitle, organization=$organization, organizationId=$organizationId, type=$type, read=$read, noticeModule=$noticeModule)"
    }
}
