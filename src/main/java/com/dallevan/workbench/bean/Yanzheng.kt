/*
 * Declares an empty class with no fields or behaviour.
 */
package com.dallevan.workbench.bean

class Yanzheng {
}
