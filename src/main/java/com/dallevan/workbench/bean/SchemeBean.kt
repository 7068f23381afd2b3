/*
 * Data class, so equals, hashCode and copy cover all three names.
 */
package com.dallevan.workbench.bean

data class SchemeBean(var packageName:String?=null,
                      var className:String?=null,
                      var actionName:String?=null)
