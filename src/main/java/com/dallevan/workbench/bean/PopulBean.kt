/*
 * Plain mutable holder for nine nullable string fields, each null until set; toString prints every
 * field by name, so an unset one shows as, for example, id=null.
 */
package com.dallevan.workbench.bean

class PopulBean{
    var buttonName:String?=null
    var fname:String?=null
    var subTitle:String?=null
    var id:String?=null
    var imgLink:String?=null
    var imgJumpLink:String?=null
    var appImgJumpLink:String?=null
    var jump:String?=null
    var recordId:String?=null

    override fun toString(): String {
        return "PopulBean(buttonName=$buttonName, fname=$fname, subTitle=$subTitle, id=$id, imgLink=$imgLink, imgJumpLink=$imgJumpLink, appImgJumpLink=$appImgJumpLink, jump=$jump, recordId=$recordId)"
    }
}
