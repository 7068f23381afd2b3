/*
 * Declares a receiver that inherits all behaviour of its push-receiver base class and adds none.
 */
package com.dallevan.workbench.receiver

import org.android.agoo.mezu.MeizuPushReceiver

class MfrMzMessageReceiver:MeizuPushReceiver() {
}
