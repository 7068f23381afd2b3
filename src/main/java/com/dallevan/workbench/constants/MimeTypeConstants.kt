/*
 * MIME type patterns for picking or sharing content, plus two file extensions, each with its
 * leading dot.
 */
package com.dallevan.workbench.constants

object MimeTypeConstants {
    const val all = "*/*"

    const val audio = "audio/*"

    const val image = "image/*"

    const val text = "text/plain"

    const val video = "video/*"

    const val application = "application/*"

    //过滤相册多个文件格式
    const val filterType = ".heic"
    const val filter2Type = ".mp4"
}
