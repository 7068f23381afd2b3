/*
 * Holds file-pick settings: a nullable maximum count, a list of filter strings and two plain
 * strings, all null until set.
 */
package com.dallevan.workbench.bean.message

import java.util.ArrayList

class FileBean {

    var maxSelect: Int? = null
    var filterType: ArrayList<String>? = null
    var uploadParam: String? = null
    var offline: String? = null

    override fun toString(): String {
        return "FileBean(maxSelect=$maxSelect, filterType=$filterType, uploadParam=$uploadParam, offline=$offline)"
    }


}
