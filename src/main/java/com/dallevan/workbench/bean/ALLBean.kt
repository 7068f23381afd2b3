/*
 * Declares ALLBean, an empty class with no fields, members or behavior.
 */
package com.dallevan.workbench.bean

class ALLBean
