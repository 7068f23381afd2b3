/*
 * Route tables for the main tabs and one h5 container page, built from HostManager values when the
 * object is first accessed.
 */
package com.dallevan.workbench.constants

import com.dallevan.workbench.manager.HostManager

/**
 * APP_FRAGMENT_ROUTER lists routes in one order, but APP_FRAGMENT_ROUTER_MAP assigns tab indexes
 * in a different order (ROUTER_SITE is 4, not 1). Tab indexes must therefore come from the map,
 * not from a route's position in the list. The code map gives each route a text code.
 */
object RouterConstants {

    /**
     * 模块容器页
     */
    val APP_ACTIVITY_ROUTER = arrayListOf(
        HostManager.h5Host + "/signIn"
    )

    /**
     * 主 tab
     */
    val APP_FRAGMENT_ROUTER = arrayListOf(
        HostManager.ROUTER_HOME,
        HostManager.ROUTER_SITE,
        HostManager.ROUTER_WORK,
        HostManager.ROUTER_CASE,
        HostManager.ROUTER_MINE
    )

    /**
     * 主tab 路由对应下标
     */
    val APP_FRAGMENT_ROUTER_MAP = mapOf(
        HostManager.ROUTER_HOME to 0,
        HostManager.ROUTER_SITE to 4,
        HostManager.ROUTER_WORK to 1,
        HostManager.ROUTER_CASE to 2,
        HostManager.ROUTER_MINE to 3
    )

    /**
     * 主tab 路由对应编码
     */
    val APP_CODO_ROUTER_MAP = mapOf(
        HostManager.ROUTER_HOME to "APP_HOME",
        HostManager.ROUTER_SITE to "APP_SITE",
        HostManager.ROUTER_WORK to "APP_WORK",
        HostManager.ROUTER_CASE to "APP_CASE",
        HostManager.ROUTER_MINE to "APP_MINE"
    )
}
