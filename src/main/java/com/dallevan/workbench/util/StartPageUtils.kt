/*
 * Launches other activities, either through the package manager's launcher Intent for a fixed
 * package or through Intents built in place.
 */
package com.dallevan.workbench.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object StartPageUtils {

    fun startActivity(context: Context) {
		MLog.v("嘎嘎","com.flickering.mathufo")
		// Nothing starts when the package has no launch Intent, since getLaunchIntentForPackage
		// then returns null.
		context.packageManager.getLaunchIntentForPackage("com.flickering.mathufo")?.let { context.startActivity(it) }


    }

    fun startActivity2(context: Context){
		val intent = Intent(Intent.ACTION_MAIN)
		intent.component = ComponentName("","")
		intent.putExtra("",":")
		context.startActivity(intent)
    }

    fun startActivity3(context: Context){
		val intent = Intent()
		intent.action = ""
		context.startActivity(intent)
    }
}
