/*
 * Groups five message categories, each holding an unread count and its newest message's date and
 * title.
 */
package com.dallevan.workbench.bean

import android.text.TextUtils

class MsgMainBean {
    var buildingMessage: MessageBean? = null
    var dynamicMessage: MessageBean? = null
    var remindNotice: MessageBean? = null
    var systemMessage: MessageBean? = null
    var taskMessage: MessageBean? = null

    class MessageBean {
        var messageNums: Int = 0
        var newMessageDate: String? = null
        /**
         * When the stored title is null or empty, the getter returns a fixed placeholder text
         * instead.
         */
        var newMessageTitle: String? = null
            get() = if (TextUtils.isEmpty(field)) "暂无消息" else field
    }
}
