package com.dallevan.workbench.photo

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.Host
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.web.AppJsCallBack
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.engine.CameraEngine
import com.otaliastudios.cameraview.size.Size
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.math.abs

/**
 * What the photo jobs need around the app: a phone with a network, a back and a front camera and the
 * permissions granted; the work tab's page and its bridge; results handed back to the activity that
 * asked, as Android returns them; the camera's picture and the gallery's pick. Real pixels (native
 * graphics), so that what the app draws into a photo can be read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class PhotoTest : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    /** The app started to its main screen with a saved login. */
    fun startLoggedIn(): MainActivity {
        agreed()
        loginAs()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // Statics that a new process starts without, and that here outlive the test before: the event bus
        // (earlier tests' activities stay registered on it), FileProvider's roots (each test has new
        // directories) and PictureSelector's guard against a second gallery within 800 ms.
        fun static(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        static(EventBus::class.java, "defaultInstance").set(null, null)
        (static(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        static(DoubleUtils::class.java, "lastClickTime").setLong(null, 0)
        // Android creates the manifest's providers as the app starts; Robolectric only on first use.
        app.contentResolver.acquireContentProviderClient("com.dallevan.workbench.com.squareup.picasso")!!.close()
        return startApp() as MainActivity
    }

    /** The WebView of the tab on show (the work tab after the start). */
    fun page(main: Activity): WebView {
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(main.window.decorView)!!
    }

    /** The bridge object the page got as window.nativeObject. */
    fun bridge(page: WebView) = shadowOf(page).getJavascriptInterface("nativeObject") as AppJsCallBack

    /** The argument of the script `name(...)` the app runs in the page, once it has run it. */
    fun answer(page: WebView, name: String): JsonArray {
        waitFor(name) { shadowOf(page).lastEvaluatedJavascript?.startsWith("$name(") == true }
        val js = shadowOf(page).lastEvaluatedJavascript
        return JsonParser.parseString(js.substring(name.length + 1, js.lastIndexOf(')'))).asJsonArray
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the activity the app asked for last, and only that one. */
    fun next(): Activity = Host.launch(shadowOf(app).nextStartedActivity).also { idle(100) }

    /** [child] has finished: its result goes back to [caller], as Android returns it. */
    fun returnTo(caller: Activity, child: Activity) {
        idle()
        assertTrue("$child still open", child.isFinishing)
        shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** A tap on the row at [position] of a list (laid out first if it was never drawn). */
    fun clickItem(list: RecyclerView, position: Int) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
            list.measure(spec, spec)
            list.layout(0, 0, 2000, 2000)
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The lines the watermark template [id] (TempView1 to 3) shows. */
    fun lines(activity: Activity, id: Int): List<String> =
        (activity.findViewById<View>(id).findViewById<RecyclerView>(R.id.c_recyclerV).adapter as BaseQuickAdapter<*, *>)
            .data.map { it.toString() }

    val blue = Color.rgb(40, 120, 200)

    fun jpeg(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(blue) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    fun isBlue(pixel: Int) = abs(Color.red(pixel) - 40) < 12 && abs(Color.green(pixel) - 120) < 12 && abs(Color.blue(pixel) - 200) < 12

    /** A picture in the phone's storage, as the gallery lists it. */
    fun pictureFile(name: String, width: Int = 800, height: Int = 600): File =
        File(app.getExternalFilesDir(null), name).apply { parentFile!!.mkdirs(); writeBytes(jpeg(width, height)) }

    /** The server's copy of an uploaded file. */
    fun uploaded(file: JsonObject): ByteArray = URL(file["filePath"].asString).readBytes()

    fun uploadedImage(file: JsonObject): Bitmap = uploaded(file).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /**
     * The camera device: CameraView's engine hands the picture it took to the view, which passes it
     * to the listeners the activity registered.
     */
    fun takePicture(cameraView: CameraView, jpeg: ByteArray, rotation: Int = 0) {
        val stub = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        stub.data = jpeg
        stub.rotation = rotation
        stub.size = Size(0, 0)
        stub.facing = Facing.BACK
        stub.format = PictureFormat.JPEG
        val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(cameraView)
        (callbacks as CameraEngine.Callback).dispatchOnPictureTaken(stub)
        idle()
    }

    /**
     * The user's pick in the gallery PictureSelector opened: what the library hands to the listener the
     * app gave it.
     */
    fun pick(vararg media: LocalMedia) {
        val gallery = shadowOf(app).nextStartedActivity
        assertTrue("$gallery", gallery.component!!.className.startsWith("com.luck.picture.lib."))
        PictureSelectionConfig.listener.onResult(media.toMutableList())
        idle()
    }

    fun media(file: File, mimeType: String = "image/jpeg") = LocalMedia().apply {
        path = file.path
        realPath = file.path
        this.mimeType = mimeType
    }
}
