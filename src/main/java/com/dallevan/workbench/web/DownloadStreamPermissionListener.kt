package com.dallevan.workbench.web

import com.dallevan.workbench.util.PermissionUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * downloadStream: with storage allowed, reads {path, params, fileName, type} from the page and
 * fetches the file through the API (with the login token). params is an object whose values are
 * sent as query parameters.
 */
class DownloadStreamPermissionListener(private val data: String, private val appJsCallBack: AppJsCallBack) : PermissionUtils.PermissionListener {
    override fun result(flag: Boolean) {
        if (!flag) return
        try {
            val jObject = JSONObject(data)
            val path = jObject.getString("path")
            val map = HashMap<String, String>()
            val params = jObject.optJSONObject("params")
            params?.keys()?.forEach { key -> map[key] = params.optString(key) }
            val fileName = jObject.optString("fileName", "file_" + System.currentTimeMillis())
            appJsCallBack.downStream(path, map, fileName, jObject.optString("type"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
