/*
 * Wraps one non-null Int show, set at construction and changeable afterwards.
 */
package com.dallevan.workbench.bean.message

class ShowToTopBean(var show: Int)
