/*
 * Models a ranking poster: top-level settings such as title, background, QR code and list rule,
 * plus a list of nested entries, each naming a participant with its dates and ranks. Both classes
 * are plain mutable holders whose properties are all nullable. The outer toString embeds each
 * entry's toString through the list, so a whole poster prints as one line.
 */
package com.dallevan.workbench.bean.poster

class PosterBuildBean {
    var listRules: Int? = null /*榜单规则：0 创建时间; 1 完成度; 2 内容*/
    var posterImage: String? = null /*宣传图片*/
    var qrcode: String? = null /*二维码*/
    var title: String? = null /*标题*/
    var backgroundColor:String? = null /*背景颜色*/
    var backgroundImgPath:String? = null /*背景图*/
    /**
     * Null and empty are separate states here; nothing in the class turns null into an empty list.
     */
    var list: List<PosterBuild2Bean>? = null

    override fun toString(): String {
        return "PosterBuildBean(listRules=$listRules, posterImage=$posterImage, qrcode=$qrcode, title=$title, backgroundColor=$backgroundColor, backgroundImgPath=$backgroundImgPath, list=$list)"
    }

    /**
     * Declared without inner, so entries keep no reference to an outer bean and can be built on
     * their own.
     */
    class PosterBuild2Bean {
        var beginDate: String?=null
        var companyId:String?=null
        var companyName:String?=null
        var completeState:Int?=null /*完成度*/
        var createNumber:Int?=null /*本月排名*/
        var endDate:String?=null /*结束时间*/
        var imgPath:String?=null /*图片*/
        /**
         * Uses the same 0/1/2 codes as the outer listRules, but nothing keeps the two values in
         * step.
         */
        var listRules:Int?=null /*榜单规则：0 创建时间; 1 完成度; 2 内容*/
        var listTypeCode:String?=null
        var parentId:String?=null
        var participantId:String?=null /*参与人编号*/
        var participantName:String?=null /*参与人名字*/
        var seq:Int?=null /*列表序号*/
        var upState:Int?=null /*活动期内上月排名*/

        var indexImg:Int?=null /*角标1*/
        var indexBg:Int?=null /*角标2*/

        override fun toString(): String {
            return "PosterBuild2Bean(beginDate=$beginDate, companyId=$companyId, companyName=$companyName, completeState=$completeState, createNumber=$createNumber, endDate=$endDate, imgPath=$imgPath, listRules=$listRules, listTypeCode=$listTypeCode, parentId=$parentId, participantId=$participantId, participantName=$participantName, seq=$seq, upState=$upState, indexImg=$indexImg, indexBg=$indexBg)"
        }
    }
}
