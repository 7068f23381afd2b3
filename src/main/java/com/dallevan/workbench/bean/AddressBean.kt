/*
 * Holds one nullable address string in a data class, null by default.
 */
package com.dallevan.workbench.bean

data class AddressBean(
    var address:String?=null
)
