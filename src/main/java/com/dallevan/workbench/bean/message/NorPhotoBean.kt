/*
 * Holds photo-pick settings whose defaults are one image, no crop and not required.
 */
package com.dallevan.workbench.bean.message

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class NorPhotoBean : Serializable {
    var maxSelect: Int? = 1
    /**
     * Kotlin names the setter of isCrop setCrop, so this annotation makes fastjson fill it from
     * the JSON key isCrop.
     */
    @set:JSONField(name = "isCrop")
    var isCrop: Int? = 0
    var uploadType: String? = null

    var applyScenes: String? = null

    var uploadParam: String? = null

    //是否必填  1 必填
    var required: String? = "0"
    var offline: String? = null

    override fun toString(): String {
        return "NorPhotoBean(maxSelect=$maxSelect, isCrop=$isCrop, uploadType=$uploadType, applyScenes=$applyScenes, uploadParam=$uploadParam, required=$required, offline=$offline)"
    }


}
