/*
 * Supplies the key strings for watermark settings, along with two helpers for formatting the
 * watermark time and scaling it. The var keys start with unprefixed names, and setType repoints
 * all of them to one of three prefixed sets (Huibao, Qiandao, Xunjian), so the same setting names
 * can store separate values per scene. Because the object is a process-wide singleton, setType
 * must run before the var keys are read, and its effect lasts until the next call. The const keys
 * above the vars are never switched, so all scenes share them.
 */
package com.dallevan.workbench.constants

import java.util.Calendar

object GaniConstansKey {

    /**
     * 水印
     */
    const val shuiyintitle = "shuiyinbiaoti"
    /**
     * These const keys are shared by every scene, because setType does not touch them.
     */
    const val shuiyindata = "shuiyindata"
    const val shuiyinlogo = "shuiyinlogo"
    const val shuiyinchicun = "shuiyinchicun"
    const val shuiyinLocation = "shuiyinLocation"
    const val shuiyinLabel = "shuiyinLabel"
    /**
     * 快门声音
     */
    const val kuaimenshengyin = "kuaimenshengyin"
    /**
     * These vars hold the bare names until setType is called, and afterwards hold the prefixed key
     * of the last scene chosen.
     */
    var shuiyinquyu = "shuiyinquyu"
    var shuiyinren = "shuiyinren"
    var shuiyinTime = "shuiyinTime"
    var shuiyinAddress = "shuiyinAddress"
    var shuiyinProject = "shuiyinProject"
    var shuiyinCompany = "shuiyinCompany"
    var shuiyinType = "shuiyinType"
    var shuiyinContont = "shuiyinContont"

    /**
     * 自定义
     */
    var zidingyi1 = "zidingyi1"
    var zidingyi2 = "zidingyi2"
    var zidingyi3 = "zidingyi3"

    /**
     * 底部Tab显示 key
     */
    const val KEY_SAVE_ISSHOW_INDEX = "KEY_SAVE_ISSHOW_INDEX"

    /**
     * Default set, which setType picks for any value other than 1 or 2, for example 0, 3 or -1.
     */
    object Xunjian {

        const val zidingyi1 = "Xunjian-zidingyi1"
        const val zidingyi2 = "Xunjian-zidingyi2"
        const val zidingyi3 = "Xunjian-zidingyi3"

        /**
         * 水印
         */
        const val shuiyinquyu = "Xunjian-shuiyinquyu"
        const val shuiyinren = "Xunjian-shuiyinren"
        const val shuiyinTime = "Xunjian-shuiyinTime"
        const val shuiyinAddress = "Xunjian-shuiyinAddress"
        const val shuiyinProject = "Xunjian-shuiyinProject"
        const val shuiyinCompany = "Xunjian-shuiyinCompany"
        const val shuiyinType = "Xunjian-shuiyinType"
        const val shuiyinContont = "Xunjian-shuiyinContont"

    }

    /**
     * Picked by setType(2).
     */
    object Qiandao {
        /**
         * 自定义
         */
        const val zidingyi1 = "Qiandao-zidingyi1"
        const val zidingyi2 = "Qiandao-zidingyi2"
        const val zidingyi3 = "Qiandao-zidingyi3"

        /**
         * 水印
         */
        const val shuiyinquyu = "Qiandao-shuiyinquyu"
        const val shuiyinren = "Qiandao-shuiyinren"
        const val shuiyinTime = "Qiandao-shuiyinTime"
        const val shuiyinAddress = "Qiandao-shuiyinAddress"
        const val shuiyinProject = "Qiandao-shuiyinProject"
        const val shuiyinCompany = "Qiandao-shuiyinCompany"
        const val shuiyinType = "Qiandao-shuiyinType"
        const val shuiyinContont = "Qiandao-shuiyinContont"
    }

    /**
     * Picked by setType(1).
     */
    object Huibao {
        /**
         * 自定义
         */
        const val zidingyi1 = "Huibao-zidingyi1"
        const val zidingyi2 = "Huibao-zidingyi2"
        const val zidingyi3 = "Huibao-zidingyi3"

        /**
         * 水印
         */
        const val shuiyinquyu = "Huibao-shuiyinquyu"
        const val shuiyinren = "Huibao-shuiyinren"
        const val shuiyinTime = "Huibao-shuiyinTime"
        const val shuiyinAddress = "Huibao-shuiyinAddress"
        const val shuiyinProject = "Huibao-shuiyinProject"
        const val shuiyinCompany = "Huibao-shuiyinCompany"
        const val shuiyinType = "Huibao-shuiyinType"
        const val shuiyinContont = "Huibao-shuiyinContont"
    }

    /**
     * Each branch reassigns all eleven var keys, so no key from the previously chosen scene is
     * left behind.
     */
    fun setType(isType: Int) {
        when (isType) {
            1 -> {
                zidingyi1 = Huibao.zidingyi1
                zidingyi2 = Huibao.zidingyi2
                zidingyi3 = Huibao.zidingyi3
                shuiyinquyu = Huibao.shuiyinquyu
                shuiyinren = Huibao.shuiyinren
                shuiyinTime = Huibao.shuiyinTime
                shuiyinAddress = Huibao.shuiyinAddress
                shuiyinProject = Huibao.shuiyinProject
                shuiyinCompany = Huibao.shuiyinCompany
                shuiyinType = Huibao.shuiyinType
                shuiyinContont = Huibao.shuiyinContont
            }

            2 -> {
                zidingyi1 = Qiandao.zidingyi1
                zidingyi2 = Qiandao.zidingyi2
                zidingyi3 = Qiandao.zidingyi3
                shuiyinquyu = Qiandao.shuiyinquyu
                shuiyinren = Qiandao.shuiyinren
                shuiyinTime = Qiandao.shuiyinTime
                shuiyinAddress = Qiandao.shuiyinAddress
                shuiyinProject = Qiandao.shuiyinProject
                shuiyinCompany = Qiandao.shuiyinCompany
                shuiyinType = Qiandao.shuiyinType
                shuiyinContont = Qiandao.shuiyinContont
            }

            else -> {
                zidingyi1 = Xunjian.zidingyi1
                zidingyi2 = Xunjian.zidingyi2
                zidingyi3 = Xunjian.zidingyi3
                shuiyinquyu = Xunjian.shuiyinquyu
                shuiyinren = Xunjian.shuiyinren
                shuiyinTime = Xunjian.shuiyinTime
                shuiyinAddress = Xunjian.shuiyinAddress
                shuiyinProject = Xunjian.shuiyinProject
                shuiyinCompany = Xunjian.shuiyinCompany
                shuiyinType = Xunjian.shuiyinType
                shuiyinContont = Xunjian.shuiyinContont
            }

        }
    }

    /**
     * Returns the current local time as 24-hour HH:mm, read from a single Calendar instance so the
     * hour and minute come from the same moment. Single-digit fields get a leading zero, so 9:05
     * gives "09:05" and 14:30 gives "14:30".
     */
    fun setData(): String {
        val calendar = Calendar.getInstance()
        return "${
            if (calendar[Calendar.HOUR_OF_DAY] < 10) "0${calendar[Calendar.HOUR_OF_DAY]}"
            else calendar[Calendar.HOUR_OF_DAY]
        }" + ":" + "${
            if (calendar[Calendar.MINUTE] < 10) "0${calendar[Calendar.MINUTE]}"
            else calendar[Calendar.MINUTE]
        }"
    }

    /**
     * Maps an index from 0 to 10 to the factor 0.5 + 0.1 × index, so 3 gives 0.8f and 10 gives
     * 1.5f. Any other value, negatives included, falls back to 1f, the same as index 5.
     */
    fun setScale(scale: Int) = when (scale) {
        0 -> {
            0.5f
        }
        1 -> {
            0.6f
        }
        2 -> {
            0.7f
        }
        3 -> {
            0.8f
        }
        4 -> {
            0.9f
        }
        5 -> {
            1f
        }
        6 -> {
            1.1f
        }
        7 -> {
            1.2f
        }
        8 -> {
            1.3f
        }
        9 -> {
            1.4f
        }
        10 -> {
            1.5f
        }
        else -> {
            1f
        }
    }
}
