/*
 * Turns a map of request fields into an OkHttp RequestBody in one of three forms. The first is
 * JSON built with org.json, with null values written as empty strings. The second is JSON from
 * fastjson. The third is fastjson JSON encrypted by AESCrypt and sent as UTF-8 plain text.
 */
package com.dallevan.workbench.net

import com.alibaba.fastjson.JSON
import com.dallevan.workbench.util.aes.AESCrypt
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

object RequestBodyUtil {
    @JvmStatic
    fun getRequestBody(map: Map<out String?, Any?>): RequestBody {
            val jsonObject = JSONObject()
            try {
                for ((key, value) in map) {
                    // A null key makes put throw, which stops the loop at that entry; entries
                    // already added are kept, and a body is still returned.
                    jsonObject.put(key, value ?: "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return RequestBody.create(
                MediaType.parse("application/json"),
                jsonObject.toString()
            )
        }

     @JvmStatic
     fun getRequestBody2(map: Map<out String?, Any?>): RequestBody {
            val json = JSON.toJSONString(map)
            return RequestBody.create(MediaType.parse("application/json"), json)
        }

     @JvmStatic
     fun getRequestBody3(map: Map<out String?, Any?>): RequestBody {
            val json = JSON.toJSONString(map);
            return RequestBody.create(
                MediaType.parse("text/plain;charset=UTF-8"), AESCrypt.encrypt(
                    json
                )
            );
        }

}
