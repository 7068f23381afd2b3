/*
 * Holds the business card shown by Card2Dialog. Every field is a nullable string, except labels,
 * which is a list of label texts, and each stays null until set.
 */
package com.dallevan.workbench.bean

/**
 * The business card shown by Card2Dialog.
 */
class CardBean {
    var popularizeQrcode: String? = null
    var avatar: String? = null
    var shopName: String? = null
    var companyName: String? = null
    var shopAddress: String? = null
    var roleName: String? = null
    var name: String? = null
    var mobile: String? = null
    var roleType: String? = null
    var employeeCode: String? = null
    /**
     * A null list means no labels were set, which is not the same as an empty list.
     */
    var labels: List<String>? = null

    override fun toString(): String {
        // Prints every field, so the log gets the name and mobile as well.
        return "CardBean(popularizeQrcode=$popularizeQrcode, avatar=$avatar, shopName=$shopName, companyName=$companyName, shopAddress=$shopAddress, roleName=$roleName, name=$name, mobile=$mobile, roleType=$roleType, employeeCode=$employeeCode, labels=$labels)"
    }
}
