/*
 * Declares an empty class with no properties or behavior.
 */
package com.dallevan.workbench.bean

class ImageChangeBean
