package com.dallevan.workbench.bean

/**
 * A page that has a popup: fpath holds the page's path ("Android#<class>..."), id the popup path id.
 */
class PopulPageBean {
    var id: String? = null
    var fpath: String? = null

    override fun toString(): String {
        return "PopulPageBean(id=$id, fpath=$fpath)"
    }
}
