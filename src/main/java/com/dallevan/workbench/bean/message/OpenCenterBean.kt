/*
 * Declares an empty class with no members or state.
 */
package com.dallevan.workbench.bean.message

class OpenCenterBean
