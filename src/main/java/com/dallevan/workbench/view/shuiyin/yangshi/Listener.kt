/*
 * Carries a bare click signal, with no arguments, from the TempView lists to their owner.
 */
package com.dallevan.workbench.view.shuiyin.yangshi

interface Listener {
    fun onClick()
}
