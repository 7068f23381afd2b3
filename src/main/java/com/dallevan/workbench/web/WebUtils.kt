/*
 * Turns page addresses into full URLs and opens them either in the native sign-in screen or in a
 * WebActivity. It also offers small checks for host matching and scanned JSON text.
 */
package com.dallevan.workbench.web

import android.app.Activity
import android.net.Uri
import com.dallevan.workbench.activity.SignInActivity
import com.dallevan.workbench.activity.WebActivity
import com.dallevan.workbench.constants.RouterConstants
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.StrUtils
import org.json.JSONException
import org.json.JSONObject

object WebUtils {
    fun toWeb(activity: Activity, u: String,isFinish:Boolean=false) {
        var query = ""
        var url = u
        // Splits at the first "?": "a/b?id=7" gives path "a/b" and query "id=7".
        if (u.contains("?")) {
            query = u.substring(u.indexOf("?") + 1)
            url = u.substring(0, u.indexOf("?"))
        }
        url = toAllPage(url)
        // Addresses found in APP_ACTIVITY_ROUTER open SignInActivity with project fields read from
        // the query; missing or non-numeric coordinates pass as null, and a parse error is only
        // logged.
        if (RouterConstants.APP_ACTIVITY_ROUTER.contains(url)) {
            try {
                val s = StrUtils.queryStringToMap(query)
                val projectId = s["id"]
                val projectName = s["projectName"]
                val projectAddress = s["projectAddress"]
                val buildingName = s["buildingName"]
                val latitude = s["latitude"]?.toDoubleOrNull()
                val longitude = s["longitude"]?.toDoubleOrNull()
                SignInActivity.foward(
                    activity,
                    projectId, projectName,
                    projectAddress, buildingName, latitude, longitude
                )
            } catch (e: Exception) {
                MLog.v("解析错误", e.message)
            }
        } else {
            // This branch rebuilds from u, so the query stays in the loaded URL, and isFinish
            // closes the current activity only on this path.
            url = toAllPage(u)
            // A URL containing isHiddenNav=1 opens through forward2 instead of forward.
            if (url.contains("isHiddenNav=1")) {
                WebActivity.forward2(activity, "", url)
            }else{
                WebActivity.forward(activity, "", url)
            }
            if(isFinish){
                activity.finish()
            }
        }
    }

    fun isUrlOfHost(url: String, domain: String): Boolean {
        val host = try {
            Uri.parse(url.trim()).host
        } catch (e: Exception) {
            null
        } ?: return false
        // For domain "example.com", host "api.example.com" matches but "badexample.com" does not,
        // because of the leading dot.
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }

    /**
     * A scanned code's text that starts with "{" as the JSON object it parses to, for the page's
     * scan(); null for any other text.
     */
    fun scannedJson(text: String): String? = if (text.indexOf("{") == 0 && text.contains("}")) try {
        JSONObject(text).toString()
    } catch (e: JSONException) {
        null
    } else null

    /**
     * Relative paths get a leading slash and the H5 host, so "page/x" becomes the host plus
     * "/page/x"; http and https URLs pass unchanged.
     */
    fun toAllPage(u: String): String {
        var url = u
        if (!u.startsWith("https://") && !u.startsWith("http://")) {
            if (u[0] != '/') {
                url = "/$url"
            }
            url = HostManager.getH5Host() + url
        }
        return url
    }
}
