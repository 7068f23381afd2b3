package com.dallevan.workbench.manager

/**
 * 访问服务器地址
 */
object HostManager {
    private const val DEV_API_HOST = "https://dev-workbench.corp.example/"
    private const val DEV_H5_HOST = "https://dev-h5.corp.example/#"
    private const val PROD_API_HOST = "https://workbench.corp.example/"
    private const val PROD_H5_HOST = "https://h5.corp.example/#"
    private const val TEST_API_HOST = "https://dev-workbench.corp.example/"
    private const val TEST_H5_HOST = "http://10.0.3.181:9020/#"
    private const val UAT_API_HOST = "https://uat-workbench.corp.example/"
    private const val UAT_H5_HOST = "https://uat-h5.corp.example/#"

    const val TXC_URL = "https://support.qq.com/products/YOUR_PRODUCT_ID/"

    const val HOST_MODEL = 0

    /**
     * The API host; the system property "workbench.api.host" overrides it (a run against a local
     * server).
     */
    val baseUrl: String
        @JvmName("baseUrlProp") get() {
            return System.getProperty("workbench.api.host", PROD_API_HOST)
        }

    fun getBaseUrl(): String = baseUrl

    /**
     * The H5 host; the system property "workbench.h5.host" overrides it.
     */
    val h5Host: String @JvmName("h5HostProp") get() = System.getProperty("workbench.h5.host", PROD_H5_HOST)

    fun getH5Host(): String = h5Host

    /**
     * Bare host names with no scheme or "#", unlike h5Host.
     */
    val h5Url: Array<String> = arrayOf(
        "h5.corp.example", "uat-h5.corp.example", "dev-h5.corp.example"
    )

    var ROUTER_HOME = "$h5Host/index"  //工作台

    var ROUTER_SITE = "$h5Host/site/list" //场地

    var ROUTER_WORK = "$h5Host/work" //工单

    var ROUTER_CASE = "$h5Host/caseCenter/index" //案例

    var ROUTER_MINE = "$h5Host/me" //我的

}
