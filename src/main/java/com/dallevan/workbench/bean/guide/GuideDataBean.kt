/*
 * Wraps a single flag whose value defaults to 1 when omitted.
 */
package com.dallevan.workbench.bean.guide

data class GuideDataBean(
    var mypageOperationInstructionFlag: Int = 1
)
