/*
 * Holds a user's application and profile record as private mutable fields, nearly all nullable and
 * defaulting to null or zero. Only popularizeQrcode has a getter and setter here. In the shown
 * code, the other fields are read only by two methods. toString dumps every field, and
 * getTransData copies twelve of them into a RegisterAcitivity.TransData.
 */
package com.dallevan.workbench.bean

import com.dallevan.workbench.loginreg.RegisterAcitivity

class ApplyDataBean {
    
    /**
     * Integer fields default to 0, so an unset value cannot be told apart from a real 0.
     */
    private var appLogon: Int = 0
    private var area: String? = null
    private var auditName: String? = null
    private var auditStatus: Int = 0
    private var auditTime: String? = null
    private var avatar: String? = null
    private var backGroundImg: String? = null
    private var background: String? = null
    private var birthday: String? = null
    private var channelId: String? = null
    private var channelName: String? = null
    private var code: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var designConcept: String? = null
    private var dynamicNums: Int = 0
    private var education: String? = null
    private var functionName: String? = null
    private var functionType: String? = null
    private var goodAtApartmentType: String? = null
    private var goodAtSpace: String? = null
    private var goodAtStyle: String? = null
    private var hierarchy: String? = null
    private var id: String? = null
    private var interest: String? = null
    private var inviterId: String? = null
    private var inviterName: String? = null
    private var jobState: Int = 0
    private var label: String? = null
    private var mobile: String? = null
    private var name: String? = null
    private var nickName: String? = null
    private var organizationId: String? = null
    private var organizationName: String? = null
    private var personalProfile: String? = null
    private var popularizeQrcode: String? = null
    private var professional: String? = null
    private var qrCode: String? = null
    private var reviewTime: String? = null
    private var roleId: String? = null
    private var roleName: String? = null
    private var serviceConcept: String? = null
    private var serviceProjects: Int = 0
    private var sex: Int = 0
    private var workingYears: Int = 0

    /**
     * These four default to an empty string instead of null. If they were never set, toString
     * shows '' and getTransData passes "" for them.
     */
    private var shop: String?=""
    private var shopId: String?=""
    private var companyName: String?=""
    private var companyId: String?=""


    /**
     * 二维码值
     */

    fun getPopularizeQrcode(): String? {
        return popularizeQrcode
    }

    /**
     * Stores the value later returned by getPopularizeQrcode; null is accepted and stored as is.
     */
    fun setPopularizeQrcode(popularizeQrcode: String?) {
        this.popularizeQrcode = popularizeQrcode
    }



    override fun toString(): String {
        // Prints every field, with popularizeQrcode last even though it is declared earlier.
        // Values from shop onward are wrapped in single quotes, so a null there prints as 'null'.
        return "ApplyDataBean(appLogon=$appLogon, area=$area, auditName=$auditName, auditStatus=$auditStatus, auditTime=$auditTime, avatar=$avatar, backGroundImg=$backGroundImg, background=$background, birthday=$birthday, channelId=$channelId, channelName=$channelName, code=$code, departmentId=$departmentId, departmentName=$departmentName, designConcept=$designConcept, dynamicNums=$dynamicNums, education=$education, functionName=$functionName, functionType=$functionType, goodAtApartmentType=$goodAtApartmentType, goodAtSpace=$goodAtSpace, goodAtStyle=$goodAtStyle, hierarchy=$hierarchy, id=$id, interest=$interest, inviterId=$inviterId, inviterName=$inviterName, jobState=$jobState, label=$label, mobile=$mobile, name=$name, nickName=$nickName, organizationId=$organizationId, organizationName=$organizationName, personalProfile=$personalProfile, professional=$professional, qrCode=$qrCode, reviewTime=$reviewTime, roleId=$roleId, roleName=$roleName, serviceConcept=$serviceConcept, serviceProjects=$serviceProjects, sex=$sex, workingYears=$workingYears, shop='$shop', shopId='$shopId', companyName='$companyName', companyId='$companyId', popularizeQrcode='$popularizeQrcode')"
    }


    fun getTransData(): RegisterAcitivity.TransData{
        // Builds a new TransData on each call from the current field values. Arguments are
        // positional (avatar, inviterName, channelId, id, hierarchy, channelName, mobile, name,
        // shop, shopId, companyName, companyId), so reordering them changes which TransData
        // parameter receives each value.
        return RegisterAcitivity.TransData(avatar ,inviterName,channelId,id,hierarchy,channelName,mobile,name,shop,shopId,companyName,companyId)
    }

}
