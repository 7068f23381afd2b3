/*
 * Wraps a single nullable label name that defaults to null.
 */
package com.dallevan.workbench.bean

data class EmployeeLabelBean(var labelName: String? = null)
