/*
 * Holds one site camera's data for the camera list: the project, place, company, device name,
 * picture path and online status.
 */
package com.dallevan.workbench.bean.live

/**
 * A site camera in the camera list.
 */
class LiveBean {
    var projectName: String? = null
    var usedPlaceName: String? = null
    var companyNickname: String? = null
    var companyName: String? = null
    var deviceName: String? = null
    var picturePath: String? = null
    /**
     * A nullable Int, so it stays null until set and is never read as 0 by default.
     */
    var onlineStatus: Int? = null

    override fun toString(): String {
        return "LiveBean(projectName=$projectName, usedPlaceName=$usedPlaceName, companyNickname=$companyNickname, companyName=$companyName, deviceName=$deviceName, picturePath=$picturePath, onlineStatus=$onlineStatus)"
    }
}
