/*
 * Declares an empty class with no properties, members or constructor parameters.
 */
package com.dallevan.workbench.bean

class TestListBean
