/*
 * Callback for a dialog's confirm and cancel choices, with one method for each.
 */
package com.dallevan.workbench.dialog

interface OnDialogClickCallBack {
    fun onDialogClickSure()
    fun onDialogClickCancel()
}
