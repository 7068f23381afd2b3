/*
 * Mutable pair of nullable strings, type and qr, with quoted toString output.
 */
package com.dallevan.workbench.bean.coupon

class Coupon {
    var type: String? = null
    var qr: String? = null
    override fun toString(): String {
        return "Coupon{" +
                "type='" + type + '\'' +
                ", qr='" + qr + '\'' +
                '}'
    }


}
