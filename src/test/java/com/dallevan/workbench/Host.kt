package com.dallevan.workbench

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * What Android does for the app and Robolectric leaves to the caller: starting the activities the
 * app asks for, and showing what is on the screen.
 */
object Host {
    /** The activities launched here, oldest first (finished ones leave at the next follow). */
    internal val running = ArrayList<ActivityController<out Activity>>()

    /**
     * Launches the activity; the app's manifest providers are made first, as Android makes them when the
     * app starts (Robolectric makes one only when it is first asked for: Picasso's, which Picasso.get() needs).
     */
    fun launch(intent: Intent): Activity {
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.dallevan.workbench.com.squareup.picasso")!!.close()
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).also { running.add(it) }.setup().get()
    }

    /** Makes the app with this package (WeChat, WeCom, Douyin, a map) installed, signed as an installed app is. */
    fun install(pkg: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        signatures = arrayOf(Signature("00"))
    })

    /** The activity on top: the newest one launched that has not finished. */
    fun top(): Activity? = running.lastOrNull { !it.get().isFinishing }?.get()

    /**
     * Starts each activity the app asked for, in turn, destroys the ones that finished, and
     * returns the one on top (when the top one finished, the one under it; [top] when none is left).
     */
    fun follow(top: Activity? = null): Activity? {
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next == null) {
                running.filter { it.get().isFinishing }.forEach { running.remove(it); it.pause().stop().destroy() }
                return top() ?: top
            }
            if (next.component != null) launch(next)
        }
    }

    /** The windows on screen, top first, with their layout params. */
    fun windows(): List<Pair<View, WindowManager.LayoutParams>> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val wm = global.getMethod("getInstance").invoke(null)
        fun <T> field(name: String) = global.getDeclaredField(name).apply { isAccessible = true }.get(wm) as List<T>
        val views = field<View>("mViews")
        val params = field<WindowManager.LayoutParams>("mParams")
        // An activity's window (TYPE_BASE_APPLICATION) lies under its dialogs whatever the order;
        // among windows of one type the newest is on top. Windows of finished activities are gone.
        return views.indices.filter { activityOf(views[it].context)?.isFinishing != true }
            .sortedWith(compareByDescending<Int> { params[it].type }.thenByDescending { it })
            .map { views[it] to params[it] }
    }

    private fun activityOf(context: Context): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let { activityOf(it) }

    /** Taps the view with this id name in the top-most window that shows one, as a user would. */
    fun tap(idName: String) {
        val app = RuntimeEnvironment.getApplication()
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val view = windows().firstNotNullOfOrNull { it.first.findViewById<View>(id)?.takeIf { v -> v.isShown } }
            ?: throw AssertionError("no view $idName on screen")
        view.performClick()
    }

    /** Draws every window on screen (activities, dialogs), bottom to top, into a PNG. */
    fun screenshot(file: File) {
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        windows().reversed().forEach { (view, lp) ->
            if (view.visibility != View.VISIBLE || view.width == 0) return@forEach
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val vertical = lp.gravity and Gravity.VERTICAL_GRAVITY_MASK
            val x = ((metrics.widthPixels - view.width) / 2f).coerceAtLeast(0f)
            val y = when {
                view.height >= metrics.heightPixels -> 0f
                vertical == Gravity.TOP -> 0f
                vertical == Gravity.BOTTOM -> (metrics.heightPixels - view.height).toFloat()
                else -> (metrics.heightPixels - view.height) / 2f
            }
            canvas.save()
            canvas.translate(x, y)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
