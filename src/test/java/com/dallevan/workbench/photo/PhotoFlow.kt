package com.dallevan.workbench.photo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.engine.CameraEngine
import com.otaliastudios.cameraview.size.Size
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URL
import kotlin.math.abs

/**
 * What the photo jobs need around the app: a phone with a network, a back and a front camera and the
 * permissions granted; results handed back to the activity that asked, as Android returns them; the
 * camera's picture. Real pixels (native graphics), so that what the app draws into a photo can be read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class PhotoTest : AppTest() {
    /** The app started to its main screen with a saved login. */
    fun startLoggedIn(): MainActivity {
        agreed()
        loginAs()
        grantAll()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        return startApp() as MainActivity
    }

    /** The argument of the script `name(...)` the app runs in the page of [main], once it has run it. */
    fun answer(main: Activity, name: String): JsonArray {
        val page = web(main)
        waitFor(name) { shadowOf(page).lastEvaluatedJavascript?.startsWith("$name(") == true }
        val js = shadowOf(page).lastEvaluatedJavascript
        return JsonParser.parseString(js.substring(name.length + 1, js.lastIndexOf(')'))).asJsonArray
    }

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

    /** The lines the watermark template [id] (TempView1 to 3) shows. */
    fun lines(activity: Activity, id: Int): List<String> =
        (activity.findViewById<View>(id).findViewById<RecyclerView>(R.id.c_recyclerV).adapter as BaseQuickAdapter<*, *>)
            .data.map { it.toString() }

    fun isBlue(pixel: Int) = abs(Color.red(pixel) - 40) < 12 && abs(Color.green(pixel) - 120) < 12 && abs(Color.blue(pixel) - 200) < 12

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
}
