/*
 * Mutable holder of four nullable strings, all null until assigned, with a field-by-field
 * toString.
 */
package com.dallevan.workbench.bean

class ProductBean{
    var id:String?=null
    var name:String?=null
    var coverImgPath:String?=null
    var referenceNum:String?=null

    override fun toString(): String {
        return "ProductBean(id=$id, name=$name, coverImgPath=$coverImgPath, referenceNum=$referenceNum)"
    }
}
