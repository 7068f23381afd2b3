/*
 * Nine non-null strings pairing company, shop, inviter and channel ids with names, plus a
 * hierarchy string.
 */
package com.dallevan.workbench.bean.invite

data class InviteBean(
    var companyId: String,
    var companyName: String,
    var shopId: String,
    var shopName: String,
    var hierarchy: String,
    var inviterId: String,
    var inviterName: String,
    var channelId: String,
    var channelName: String
)
