/*
 * Describes a project site to sign in at, with its id, name, address and building, and its
 * coordinates.
 */
package com.dallevan.workbench.bean

/**
 * A project (site) to sign in at.
 */
class ProjectBean {
    var id: String? = null
    var projectName: String? = null
    var projectAddress: String? = null
    var buildingId: String? = null
    var buildingName: String? = null
    /**
     * The coordinates are nullable, so a missing position stays null instead of reading as 0.0.
     */
    var latitude: Double? = null
    var longitude: Double? = null

    override fun toString(): String {
        return "ProjectBean(id=$id, projectName=$projectName, projectAddress=$projectAddress, buildingId=$buildingId, buildingName=$buildingName, latitude=$latitude, longitude=$longitude)"
    }
}
