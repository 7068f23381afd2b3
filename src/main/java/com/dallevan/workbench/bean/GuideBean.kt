package com.dallevan.workbench.bean

/**
 * An operation guide (or platform type) item: code is the page path suffix it belongs to.
 */
class GuideBean {
    var id: String? = null
    var code: String? = null

    override fun toString(): String {
        return "GuideBean(id=$id, code=$code)"
    }
}
