/*
 * Pairs tag text with an integer index; index defaults to 0, text to null.
 */
package com.dallevan.workbench.bean

data class DouYinTagBean(
    var text:String?=null,
    var index:Int=0
)
