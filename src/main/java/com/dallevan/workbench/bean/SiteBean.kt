/*
 * Mutable holder of seven nullable strings, each starting null; toString prints all of them by
 * name, so SiteBean() prints name=null, type=null and so on.
 */
package com.dallevan.workbench.bean

class SiteBean{
    var coverImgPath:String?=null

    var name:String?=null
    var label:String?=null
    var popularizeQrcode:String?=null
    var recommend:String?=null
    var prompting:String?=null
    var type:String?=null

    override fun toString(): String {
        return "SiteBean(coverImgPath=$coverImgPath, name=$name, label=$label, popularizeQrcode=$popularizeQrcode, recommend=$recommend, prompting=$prompting, type=$type)"
    }
}
