/*
 * Holds one notice or task record as mutable nullable properties, including plan and actual dates,
 * progress, participants and a JSON content string. It is Serializable and can nest further
 * records in childrenList, forming a tree. toString prints every property and descends into the
 * children through their own toString.
 */
package com.dallevan.workbench.bean

import java.io.Serializable

class BuildingMsgBean : Serializable {
    var read: String? = null
    var completionRate: String? = null
    var createBy: String? = null
    var createId: String? = null
    var time: String? = null
    var disableBy: String? = null
    var disableTime: String? = null
    var dutyId: String? = null
    var dutyName: String? = null
    var enableBy: String? = null
    var enableTime: String? = null
    var id: String? = null
    /**
     * Numeric fields are nullable Int, so null means the value was absent rather than zero; type
     * below is the exception and defaults to 0.
     */
    var isNew: Int? = null
    var modifyBy: String? = null
    var modifyTime: String? = null
    var necessary: Int? = null
    var nodeId: String? = null
    var parentId: String? = null
    var participantId: String? = null
    var participantName: String? = null
    var planDays: Int? = null
    var planEndDate: String? = null
    var planStartDate: String? = null
    var procedureId: String? = null
    var relationId: String? = null
    var projectName: String? = null
    var rateChangeDate: String? = null
    /**
     * realityDays is a String while planDays is an Int, so comparing the two requires parsing
     * first.
     */
    var realityDays: String? = null
    var realityEndDate: String? = null
    var realityStartDate: String? = null
    var remark: String? = null
    var taskName: String? = null
    var taskState: Int? = null
    var content //信息内容,该字段保存json对象
            : String? = null
    /**
     * Unlike the other numbers, type is a non-null Int with a default of 0, so it is never null
     * after construction.
     */
    var type = 0
    var noticeModule: String? = null
    var url: String? = null
    /**
     * Children are the same type, so a record can hold a whole subtree. Java serialization writes
     * this list along with the record, so the list object itself must also be serializable.
     */
    var childrenList: List<BuildingMsgBean?>? = null

    override fun toString(): String {
        // Joins the properties by concatenation, but not in declaration order; read, for example,
        // comes near the end. childrenList is appended via the list's toString, which calls this
        // method for each child, so a deep tree gives long nested output.
        return "BuildingMsgBean{" +
                "completionRate='" + completionRate + '\'' +
                ", createBy='" + createBy + '\'' +
                ", createId='" + createId + '\'' +
                ", time='" + time + '\'' +
                ", disableBy='" + disableBy + '\'' +
                ", disableTime='" + disableTime + '\'' +
                ", dutyId='" + dutyId + '\'' +
                ", dutyName='" + dutyName + '\'' +
                ", enableBy='" + enableBy + '\'' +
                ", enableTime='" + enableTime + '\'' +
                ", id='" + id + '\'' +
                ", isNew=" + isNew +
                ", modifyBy='" + modifyBy + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                ", necessary=" + necessary +
                ", nodeId='" + nodeId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", participantId='" + participantId + '\'' +
                ", participantName='" + participantName + '\'' +
                ", planDays=" + planDays +
                ", planEndDate='" + planEndDate + '\'' +
                ", planStartDate='" + planStartDate + '\'' +
                ", procedureId='" + procedureId + '\'' +
                ", relationId='" + relationId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", rateChangeDate='" + rateChangeDate + '\'' +
                ", realityDays='" + realityDays + '\'' +
                ", realityEndDate='" + realityEndDate + '\'' +
                ", realityStartDate='" + realityStartDate + '\'' +
                ", remark='" + remark + '\'' +
                ", taskName='" + taskName + '\'' +
                ", taskState=" + taskState +
                ", childrenList=" + childrenList +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", read='" + read + '\'' +
                ", noticeModule='" + noticeModule + '\'' +
                ", url='" + url + '\'' +
                '}'
    }
}
