/*
 * Declares BusyBean, an empty class with no fields or behavior.
 */
package com.dallevan.workbench.bean

class BusyBean
