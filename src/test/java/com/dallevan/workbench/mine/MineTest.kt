package com.dallevan.workbench.mine

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.app.App
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.server.WorkbenchServer
import com.dallevan.workbench.view.DialogUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hw.common.CommonAppContext
import com.hw.common.utils.DialogUtlis
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.umeng.message.PushAgent
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 12's tests: the statics a new process starts without are cleared before each. */
abstract class MineTest : AppTest() {
    @Before
    fun newProcess() {
        for ((cls, field) in listOf(PushAgent::class.java to "instance", EventBus::class.java to "defaultInstance",
            DialogUtlis::class.java to "msgDialog", DialogUtils::class.java to "dialog")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        App.deviceToken = ""
        CommonAppContext.mFront = false
        CommonAppContext.launchCode = ""
        CommonAppContext.statisticsCode = ""
        // Android creates the manifest's providers when the app starts; Robolectric only on first use.
        app.contentResolver.acquireContentProviderClient("com.dallevan.workbench.com.squareup.picasso")!!.close()
        // FileProvider keeps its roots per authority for the process; each test has new directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The permissions a user grants when the app asks (storage, camera, microphone, location). */
    fun granted() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The user's pick in PictureSelector's own screen: a JPEG of the camera roll, handed to the listener the app passed. */
    fun pickPhoto(name: String = "site.jpg"): File {
        val started = shadowOf(app).nextStartedActivity
        check(started.component!!.packageName == app.packageName && started.component!!.className.startsWith("com.luck.picture.lib"))
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/jpeg" }))
        return file
    }

    /** A saved consent and login, then what App.onCreate starts on such a run (push registers). */
    fun signedIn(mobile: String = "13800000001") {
        agreed()
        loginAs(mobile)
        App.cxt!!.initUment()
        idle()
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The server replacement again, started from its seed as [edit] changes it (data the back office keeps). */
    fun reseed(edit: (JsonObject) -> Unit) {
        server.stop()
        val seed = JsonParser.parseString(WorkbenchServer::class.java.getResource("/seed.json")!!.readText()).asJsonObject
        edit(seed)
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        server = WorkbenchServer.start(0, file.toPath())
        System.setProperty("workbench.api.host", server.baseUrl())
        System.setProperty("workbench.h5.host", server.baseUrl() + "h5/#")
        RetrofitClient::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
}
