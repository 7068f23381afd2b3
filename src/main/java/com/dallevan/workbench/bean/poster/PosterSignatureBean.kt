/*
 * Holds a signed-contract poster's image path, contract and signer names, mobile and contract
 * amount text, each null until set.
 */
package com.dallevan.workbench.bean.poster

/**
 * The signed-contract poster the page asks for.
 */
class PosterSignatureBean {
    var imgPath: String? = null
    var contractName: String? = null
    var signName: String? = null
    var mobile: String? = null
    var contractAmountName: String? = null

    override fun toString(): String {
        return "PosterSignatureBean(imgPath=$imgPath, contractName=$contractName, signName=$signName, mobile=$mobile, contractAmountName=$contractAmountName)"
    }
}
