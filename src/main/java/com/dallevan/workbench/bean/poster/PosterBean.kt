/*
 * Carries a poster's text fields as nullable mutable properties, with a readable toString and a
 * public clone for making a working copy.
 */
package com.dallevan.workbench.bean.poster

/**
 * 最终样式
 */
class PosterBean:Cloneable {
    var activityName: String? = null
    var companyNickname: String? = null/*公司名字*/
    var contractAmount: String? = null /*工期*/
    var contractDate: String? = null /*工期*/
    var createBy: String? = null /*设计师名字*/
    var paymentAmount: String? = null /*总造价*/
    var type: String? = null
    var copyText: String? = null /*文案*/
    var paymentAmountName: String? = null /*文案：总造价*/
    var contractAmountName: String? = null /*文案：工期*/
    var myType:Int? = null
    override fun toString(): String {
        return "PosterBean(activityName=$activityName, companyNickname=$companyNickname, contractAmount=$contractAmount, contractDate=$contractDate, createBy=$createBy, paymentAmount=$paymentAmount, type=$type, copyText=$copyText, paymentAmountName=$paymentAmountName, contractAmountName=$contractAmountName, myType=$myType)"
    }

    /**
     * Object.clone copies field by field, which gives an independent copy here because every field
     * holds an immutable String or Int; without Cloneable on the class the call would throw
     * CloneNotSupportedException.
     */
    public override fun clone(): Any {
        return super.clone()
    }


}
