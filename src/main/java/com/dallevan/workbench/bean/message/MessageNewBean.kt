/*
 * Groups message module summaries under one message type, each summary being a MessageNewItemBean
 * in statisticsNoticeModuleVOList. Both classes are Serializable so the whole tree can be
 * serialized, and the list instance itself must also be serializable.
 */
package com.dallevan.workbench.bean.message

import java.io.Serializable

class MessageNewBean : Serializable {
    var messageTypeName: String? = null
    var messageTypeCode: String? = null
    var statisticsNoticeModuleVOList: MutableList<MessageNewItemBean>? = null


    class MessageNewItemBean : Serializable {
        var lastNoticeCreateTime: String? = null
        var moduleCode: String? = null
        var moduleName: String? = null
        var notReadNoticeNums: Int? = 0
        var pageType: Int? = 0
        var iconUrl: String? = null
        var lastNoticeContent: String? = null
            get() {
                // A null or empty stored value reads back as the fixed placeholder, so this getter
                // never returns null.
                return if (field?.length ?: 0 > 0) {
                    field
                } else {
                    "暂无消息"
                }
            }

        /**
         * Leaves out lastNoticeContent, so printing an item never calls that getter.
         */
        override fun toString(): String {
            return "MessageNewItemBean(lastNoticeCreateTime=$lastNoticeCreateTime, moduleCode=$moduleCode, moduleName=$moduleName, notReadNoticeNums=$notReadNoticeNums, pageType=$pageType, iconUrl=$iconUrl)"
        }
    }


    override fun toString(): String {
        return "MessageNewBean(messageTypeCode=$messageTypeCode, messageTypeName=$messageTypeName, statisticsNoticeModuleVOList=$statisticsNoticeModuleVOList)"
    }


}
