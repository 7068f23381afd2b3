/*
 * Collects per-service keys, secrets, IDs and a channel name as constants in nested singleton
 * objects, which other code reads by path such as SDKConstants.Wework.AGENT_ID; nothing here is
 * computed or checked.
 */
package com.dallevan.workbench.constants

/**
 * 常量设置
 */
object SDKConstants {

    /**
     * Members declared const val are compile-time constants, so Kotlin copies their values into
     * each place that reads them, and changing one means recompiling those readers.
     */
    object Wechat {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"
    }

    object Wework {
        const val APP_ID = "YOUR_WEWORK_APP_ID"
        const val SECRET = "YOUR_WEWORK_SECRET"
        const val AGENT_ID = "YOUR_WEWORK_AGENT_ID"
        const val SCHEMA = "YOUR_WEWORK_SCHEMA"
    }

    object Xiaomi {
        const val APP_ID = "YOUR_XIAOMI_APP_ID"
        const val APP_KEY = "YOUR_XIAOMI_APP_KEY"
    }

    object Huawei {
        const val APP_ID = "YOUR_HUAWEI_APP_ID"
    }

    object Vivo {
        const val APP_ID = "YOUR_VIVO_APP_ID"
        const val APP_KEY = "YOUR_VIVO_APP_KEY"
    }

    object Oppo {
        const val APP_KEY = "YOUR_OPPO_APP_KEY"
        const val APP_SECRET = "YOUR_OPPO_APP_SECRET"
    }

    object Honor {
        const val APP_ID = "YOUR_HONOR_APP_ID"
    }

    object Meizu {
        const val APP_ID = "YOUR_MEIZU_APP_ID"
        const val APP_SECRET = "YOUR_MEIZU_APP_SECRET"
    }

    object Baidu {
        const val APP_KEY = "YOUR_BAIDU_APP_KEY"
    }

    object Bugly {
        const val APP_KEY = "YOUR_BUGLY_APP_KEY"
    }

    object Ument {
        const val APP_KEY = "YOUR_UMENG_APP_KEY"
        const val APP_SECRET = "YOUR_UMENG_APP_SECRET"
        const val CHANNEL = "OFFICIAL"
    }

    object DouYin {
        const val APP_ID = "YOUR_DOUYIN_APP_ID"
        const val APP_SECRET = "YOUR_DOUYIN_APP_SECRET"
    }

    /**
     * Unlike the groups above, these are mutable var properties, so code can reassign them at
     * runtime and later readers see the new value.
     */
    object Qiyu {
        var APP_KEY = "YOUR_QIYU_APP_KEY"
        var TEMPLATE_ID: Long = 8131063L
        var SHORTCUT_TEMPLATE_ID: Long = 1362601L
    }

    object XCX {
        var ID = "YOUR_MINI_PROGRAM_ID"
        var APPID = "YOUR_MINI_PROGRAM_APP_ID"
    }
}
