/*
 * Holds one message module summary and is Serializable, so it can be handed on as a whole object.
 * Reading lastNoticeContent never yields null or empty text, and the counters start at 0 but can
 * still be set to null.
 */
package com.dallevan.workbench.bean.message

import java.io.Serializable

class MessageMainBean : Serializable {
    var lastNoticeContent: String? = null
        get() {
         // Elvis binds tighter than >, so a null value counts as length 0 and, like an empty one,
         // is replaced by the fixed placeholder text.
         return if(field?.length?:0>0){
                field
            }else{
                "暂无消息"
            }
        }
    var lastNoticeCreateTime: String? = null
    var moduleCode: String? = null
    var moduleName: String? = null
    var notReadNoticeNums: Int? = 0
    var pageType: Int? = 0
    var iconUrl: String? = null
    var pageUrl: String? = null

    var keyword: String? = null
    var timeRangeBegin: String? = null
    var timeRangeEnd: String? = null
    var dateTime: Int? = null

    override fun toString(): String {
        return "MessageMainBean(lastNoticeContent=$lastNoticeContent, lastNoticeCreateTime=$lastNoticeCreateTime, moduleCode=$moduleCode, moduleName=$moduleName, notReadNoticeNums=$notReadNoticeNums, pageType=$pageType, iconUrl=$iconUrl, pageUrl=$pageUrl, keyword=$keyword, timeRangeBegin=$timeRangeBegin, timeRangeEnd=$timeRangeEnd, dateTime=$dateTime)"
    }


}
