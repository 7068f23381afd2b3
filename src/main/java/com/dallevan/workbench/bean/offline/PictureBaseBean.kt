/*
 * Wraps a nullable mutable list of PictureBean entries under data.
 */
package com.dallevan.workbench.bean.offline

data class PictureBaseBean (
    var data:MutableList<PictureBean>?=null
)
