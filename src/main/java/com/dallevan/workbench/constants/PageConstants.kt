/*
 * Package names of other apps, plus two activity class names, for addressing those apps directly.
 */
package com.dallevan.workbench.constants

object PageConstants {
    /**
     * 微信应用包名
     */
    const val wechat = "com.tencent.mm"

    /**
     * 微信、企业微信应用页面路径
     */
    object ActivityConstants{
        /**
         * Fully qualified activity names inside the wechat and wework packages; each pairs with
         * its matching package constant to form a component.
         */
        const val wechat = "com.tencent.mm.ui.tools.ShareImgUI"
        const val wework = "com.tencent.wework.launch.AppSchemeLaunchActivity"
    }

    /**
     * 企业微信应用包名
     */
    const val wework = "com.tencent.wework"

    /**
     * 小红书应用包名
     */
    const val xingin = "com.flickering.mathufo"

    /**
     * QQ
     */
    const val qq = "com.tencent.mobileqq"


}
