/*
 * Holds employee profile fields, each nullable with a null default, so the no-argument constructor
 * works.
 */
package com.dallevan.workbench.bean

data class EmployeeBean(
    var employeeLabels: List<EmployeeLabelBean>? = null,
    var name: String? = null,
    var mobile: String? = null,
    var avatar: String? = null,
    var positionTitle: String? = null,
    var address: AddressBean? = null,
    var employeeCode: String? = null,
    var userCode: String? = null
)
