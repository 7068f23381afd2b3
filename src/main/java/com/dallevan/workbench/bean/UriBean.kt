/*
 * Holds a nullable Uri with an optional list of nested id and name pairs, both shown by toString.
 */
package com.dallevan.workbench.bean

import android.net.Uri

class UriBean(var uri: Uri?){
    var bean: ArrayList<UriBean2>? = null
    override fun toString(): String {
        return "UriBean(uri=$uri, bean=$bean)"
    }

    class UriBean2(var id:String?, var name:String?){
        override fun toString(): String {
            return "UriBean2(id=$id, name=$name)"
        }

    }

}
