/*
 * Receives ShuiyinSelect switch toggles, and row clicks with both labels when isT is set.
 */
package com.dallevan.workbench.view.shuiyin.yangshi

interface ShuiyinSelectListener {
    fun onCheckedChanged(buttonView: ShuiyinSelect, isChecked: Boolean)
    fun onClick(buttonView: ShuiyinSelect, name: String, name2: String)
}
