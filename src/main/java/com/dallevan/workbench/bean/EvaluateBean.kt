/*
 * Evaluation data where both Ints default to 0 but every nullable String must be passed.
 */
package com.dallevan.workbench.bean

data class EvaluateBean(
    var evaluateId: String?,
    var unreadEvaluateCount: Int = 0,
    var buttonContent: String?,
    var popupContent: String?,
    var popupUrl: String?,
    var show: Int = 0,
    var skipUrl: String?
)
