/*
 * Keeps a url, time and size passed at construction, and each of them may be null.
 */
package com.dallevan.workbench.bean.message

class FileDowloadBean(var url: String?, var time: Long?, var size: Double?) {
    override fun toString(): String {
        return "FileDowloadBean(url=$url, time=$time, size=$size)"
    }
}
