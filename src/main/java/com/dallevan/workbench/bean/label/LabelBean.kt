/*
 * Holds one label record whose fields are all nullable and start as null. It carries a list of
 * nested Label2Bean entries, and each entry also records the id and name of its group. LabelBean's
 * toString prints that list through Label2Bean's own toString.
 */
package com.dallevan.workbench.bean.label

import java.util.ArrayList

class LabelBean {
    var id: String? = null
    var applyScenes: String? = null
    var iconPath: String? = null
    var name: String? = null
    var quoteNum: Int? = null
    var enabled: Int? = null
    var standardLabel: Int? = null
    /**
     * Null until assigned, which is not the same as an empty list, so callers must check it before
     * iterating.
     */
    var imageLabelVOList: ArrayList<Label2Bean>? = null

    class Label2Bean {
        var id: String? = null
        var applyScenes: String? = null
        var iconPath: String? = null
        var name: String? = null
        var quoteNum: Int? = null
        var enabled: Int? = null
        var imageLabelGroupId: String? = null
        var imageLabelGroupName: String? = null

        override fun toString(): String {
            return "Label2Bean(id=$id, applyScenes=$applyScenes, iconPath=$iconPath, name=$name, quoteNum=$quoteNum, enabled=$enabled, imageLabelGroupId=$imageLabelGroupId, imageLabelGroupName=$imageLabelGroupName)"
        }

    }


    override fun toString(): String {
        return "LabelBean(id=$id, applyScenes=$applyScenes, iconPath=$iconPath, name=$name, quoteNum=$quoteNum, enabled=$enabled, standardLabel=$standardLabel, imageLabelVOList=$imageLabelVOList)"
    }


}
