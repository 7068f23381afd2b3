package com.dallevan.workbench.bean.shuiyin

import java.io.Serializable
import java.util.UUID

/**
 * A photo taken or edited on the device (url = local path, id = the task it belongs to) with the
 * labels chosen for it. Travels in the "list" extra. uniqueCode identifies the photo to the page
 * (localIdentifier of its upload).
 */
class UrlBean(var url: String?, var id: String?) : Serializable {
    var bean: ArrayList<Url2Bean>? = null
    var uniqueCode: String? = UUID.randomUUID().toString().replace("-", "")

    override fun toString(): String {
        return "UrlBean(url=$url, id=$id, bean=$bean, uniqueCode=$uniqueCode)"
    }

    /**
     * A label: id and name.
     */
    class Url2Bean(var id: String?, var name: String?) : Serializable {
        override fun toString(): String {
            return "Url2Bean(id=$id, name=$name)"
        }
    }
}
