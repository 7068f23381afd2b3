package com.dallevan.workbench.bean

/**
 * A job type offered at registration (name shown, type sent); the picker shows its name.
 */
class UserWorkType {
    var name: String = ""
    var type: String = ""

    override fun toString(): String {
        return name
    }
}
