/*
 * Holds one poster activity's fields as nullable strings; as a Serializable data class it gets
 * value equality, copy and Java serialization, and because every property defaults to null it can
 * be built with no arguments.
 */
package com.dallevan.workbench.bean.poster

import java.io.Serializable

data class PosterActivityBean(
        var type: String? = null,
        var qrcode: String? = null,
        var qrcodeText: String? = null,
        var content: String? = null,
        var time: String? = null,
        var address: String? = null,
        var flowTitle: String? = null,
        var flowContent: String? = null,
        var imgPath: String? = null,
        var templateId: String? = null,
        var title: String? = null):Serializable
