/*
 * Handles a tap on a push notification delivered through UmengNotifyClickActivity. It parses the
 * JSON in the intent's "body" extra as a UMessage and builds a target url from the message's extra
 * map. It stores that url in App.notifiUrl, then opens StartActivity and finishes. Any exception
 * while parsing or reading the message is swallowed, so a malformed body still reaches
 * StartActivity and leaves App.notifiUrl as it was.
 */
package com.dallevan.workbench.mfr

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.StartActivity
import com.dallevan.workbench.app.App
import com.dallevan.workbench.util.MLog
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject

@Deprecated("")
class MfrMessageActivity : UmengNotifyClickActivity() {
    private val miPushTextView: TextView? = null
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.mfr_message_layout)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        // A missing body skips all parsing, and control goes straight to launching StartActivity.
        val stringExtra = intent.getStringExtra("body")
        if (stringExtra != null) {
            try {
                val message: UMessage = UMessage(JSONObject(stringExtra))
                MLog.v(
                    "mfr2", message.extra, message
                        .title, message.text
                )
                var url = message.extra.get("url")
                // App.notifiUrl is set only when url is non-empty; a null or empty url leaves the
                // earlier value in place.
                if (!url.isNullOrEmpty()) {
                    var url1 = message.extra.get("url")!!
                    var noticeModuleCode = message.extra.get("noticeModuleCode")
                    // noticeTypeCode is read only inside this branch, so it is dropped whenever
                    // noticeModuleCode is null or empty.
                    if (!noticeModuleCode.isNullOrEmpty()) {
                        // Joins with "&" when the url already has a query, else "?"; e.g. "a?x=1"
                        // becomes "a?x=1&noticeModuleCode=M". noticeTypeCode is added only after
                        // noticeModuleCode, so "&" is always right there.
                        val url2 = if (url1.contains("?")) {
                            "$url1&noticeModuleCode=${message.extra.get("noticeModuleCode")}"
                        } else {
                            "$url1?noticeModuleCode=${message.extra.get("noticeModuleCode")}"
                        }
                        var noticeTypeCode = message.extra.get("noticeTypeCode")
                        // Example: url "a", module "M" and type "T" give
                        // "a?noticeModuleCode=M&noticeTypeCode=T"; with an empty type the result
                        // is "a?noticeModuleCode=M".
                        if (!noticeTypeCode.isNullOrEmpty()) {
                            url1 = "$url2&noticeTypeCode=${message.extra.get("noticeTypeCode")}"
                        } else {
                            url1 = url2
                        }
                    }
                    App.notifiUrl = url1;
                }
            } catch (e: Exception) {
            }

        }
        // This runs after the try block, so StartActivity opens whether or not a url was stored.
        startActivity(Intent(this, StartActivity::class.java))
        finish()
    }

}
