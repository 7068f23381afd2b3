/*
 * Holds invitation settings as four non-null strings, all required at construction.
 */
package com.dallevan.workbench.bean

data class InviteBean(
    var inviteeCode: String,
    var enableAppInvitation: String,
    var enableNonAdministratorInvitation: String,
    var roleGroupType: String
) {


}
