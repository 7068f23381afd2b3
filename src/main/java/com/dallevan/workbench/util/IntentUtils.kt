package com.dallevan.workbench.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object IntentUtils {

    /**
     * Starts cls with the bundle as its extras.
     */
    fun showActivity(activity: Activity, cls: Class<*>, extras: Bundle?) {
        val intent = Intent(activity, cls)
        if (extras != null) intent.putExtras(extras)
        activity.startActivity(intent)
    }
}
