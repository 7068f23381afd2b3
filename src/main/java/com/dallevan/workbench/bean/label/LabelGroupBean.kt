/*
 * Holds one label group with the same nullable fields as LabelBean, using groupType in place of
 * standardLabel and the label list; every field is null until set.
 */
package com.dallevan.workbench.bean.label

class LabelGroupBean {
    var id: String? = null
    var applyScenes: String? = null
    var iconPath: String? = null
    var name: String? = null
    var quoteNum: Int? = null
    var enabled: Int? = null
    var groupType: Int? = null

    override fun toString(): String {
        return "LabelGroupBean(id=$id, applyScenes=$applyScenes, iconPath=$iconPath, name=$name, quoteNum=$quoteNum, enabled=$enabled, groupType=$groupType)"
    }


}
