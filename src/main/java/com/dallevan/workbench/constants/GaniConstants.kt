/*
 * Holds app-wide constants: platform and supplier codes, the page size, activity names, query
 * flags for h5 pages and the consent prompt. It also has mutable slots for received and outgoing
 * URIs, a list of images to send, and a WeChat authorization map.
 */
package com.dallevan.workbench.constants

import com.dallevan.workbench.bean.UriBean

/**
 * The var members are shared mutable state for the process. They start as null, keep whatever was
 * assigned last, and every reader has to handle null.
 */
object GaniConstants {
    /**
     * 平台编号
     */
    const val platform = "2"

    /**
     * 平台编号（备用）
     */
    const val platform2 = "0"

    /**
     * 供应商编号
     */
    const val supplierCode = "hikvision"
    const val COUNT_DOWN_TIME_VALUE = 60

    /**
     * 每页加载数量
     */
    const val PAGE_SIZE = 10

    /**
     * 主页面 Activity 名
     */
    const val MAIN_ACTIVITY = "activity.MainActivity"

    /**
     * Web 页面 Activity 名
     */
    const val WEB_ACTIVITY = "activity.WebActivity"

    /**
     * h5显示分享菜单
     */
    const val JS_IS_SHARE_MENU = "isShareMenu=1"

    /**
     * h5头部不显示返回按钮
     */
    const val JS_IS_NO_BACK = "isNoBack=1"

    /**
     * h5头部返回按钮使用深色
     */
    const val JS_IS_BACK_DARK = "isBackDark=1"

    /**
     * h5隐藏头部
     */
    const val JS_IS_HIDDEN_NAV = "isHiddenNav=1"

    /**
     * 同意协议提示
     */
    const val AGREE_TIPS = "请先阅读并勾选同意《隐私政策》和《用户服务协议》"

    /**
     * 接收过来的uri
     */
    var onUri: UriBean? = null

    /**
     * 发送出去的uri
     */
    var outUri: UriBean? = null

    /**
     * 发送的图片列表
     */
    var outList: java.util.ArrayList<UriBean>? = null

    /**
     * 微信授权
     */
    var wxInfoMap:Map<String,String>? = null
}
