/*
 * Mutable holder of eight Int settings and two nullable string ids; toString reports all ten
 * fields by name.
 */
package com.dallevan.workbench.bean

class PushSettingBean{
    /**
     * The Int settings are non-null and start at 0, so a fresh instance prints each of them as 0,
     * never null.
     */
    var collectRemind:Int=0
    var discussRemind:Int=0
    var followRemind:Int=0

    var id:String?=null
    var newMessageRemind:Int=0
    var praiseRemind:Int=0
    var quakeRemind:Int=0
    var shoutRemind:Int=0
    var soundRemind:Int=0
    var userId:String?=null

    override fun toString(): String {
        return "PushSettingBean(collectRemind=$collectRemind, discussRemind=$discussRemind, followRemind=$followRemind, id=$id, newMessageRemind=$newMessageRemind, praiseRemind=$praiseRemind, quakeRemind=$quakeRemind, shoutRemind=$shoutRemind, soundRemind=$soundRemind, userId=$userId)"
    }
}
