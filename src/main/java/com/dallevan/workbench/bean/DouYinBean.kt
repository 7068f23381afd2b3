/*
 * Groups title, short title, state, local identifiers, hashtags and file paths; every property is
 * nullable and defaults to null.
 */
package com.dallevan.workbench.bean

data class DouYinBean(
    var title:String?=null,
    var shortTitle:String?=null,
    var state:String?=null,
    var localIdentifiers:List<String?>?=null,
    var hashtags:List<DouYinTagBean?>?=null,
    var filePaths:List<String?>?=null
    )
