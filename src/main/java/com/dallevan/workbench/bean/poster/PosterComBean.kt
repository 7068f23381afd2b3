/*
 * Describes an evaluation poster: the reviewer's details, scores and text at the top level, plus
 * an optional nested object that holds site details such as cover image, house type and floor
 * space. All properties are nullable and mutable. The outer toString nests the site object's own
 * toString, so the whole tree prints as readable text.
 */
package com.dallevan.workbench.bean.poster

/**
 * 最终样式
 */
class PosterComBean {
    var headImg: String? = null
    var sensitiveCreateBy: String? = null
    var createBy: String? = null
    var createId: String? = null
    var createTime: String? = null
    var id: String? = null
    var ownerName: String? = null
    var satisfaction: Int? = null
    var satisfactionName: String? = null
    var satisfactionPath: String? = null
    var starLevelAvg: Int? = null
    var totalMark: Int? = null
    var content: String? = null
    var type:String? = null
    var qrcode:String? = null
    /**
     * Stays null when no site data is set, so callers must null-check it before reading its
     * fields.
     */
    var evaluateUserSaySiteVO: PosterComIn2Bean? = null
    class PosterComIn2Bean{
        var coverImgPath:String?=null
        var constructionSiteName:String?=null
        var houseTypeName:String?=null
        var floorSpace:String?=null
        var finishState:String?=null
        /**
         * Overridden so the outer toString shows these fields instead of the default
         * class-name-and-hash text.
         */
        override fun toString(): String {
            return "PosterComIn2Bean(coverImgPath=$coverImgPath, constructionSiteName=$constructionSiteName, houseTypeName=$houseTypeName, floorSpace=$floorSpace, finishState=$finishState)"
        }
    }

    override fun toString(): String {
        return "PosterComBean(headImg=$headImg, sensitiveCreateBy=$sensitiveCreateBy, createBy=$createBy, createId=$createId, createTime=$createTime, id=$id, ownerName=$ownerName, satisfaction=$satisfaction, satisfactionName=$satisfactionName, satisfactionPath=$satisfactionPath, starLevelAvg=$starLevelAvg, totalMark=$totalMark, content=$content, type=$type, qrcode=$qrcode, evaluateUserSaySiteVO=$evaluateUserSaySiteVO)"
    }

}
