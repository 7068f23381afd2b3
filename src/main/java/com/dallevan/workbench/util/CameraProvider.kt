package com.dallevan.workbench.util

import android.hardware.Camera

/**
 * Whether the device has the cameras the photo screens need, and whether one can be opened now.
 */
@Suppress("DEPRECATION")
object CameraProvider {

    fun hasBackFacingCamera(): Boolean = hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK)

    fun hasFrontFacingCamera(): Boolean = hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)

    /**
     * Opens and releases the default camera; false when it is missing, busy or not permitted.
     */
    fun isCameraCanUse(): Boolean {
        var camera: Camera? = null
        return try {
            camera = Camera.open()
            camera != null
        } catch (e: Exception) {
            false
        } finally {
            camera?.release()
        }
    }

    private fun hasCamera(facing: Int): Boolean {
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == facing) return true
        }
        return false
    }
}
