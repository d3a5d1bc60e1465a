/*
 * Wraps the static android.hardware.Camera calls: counting and opening cameras, and copying facing
 * and orientation into CameraInfo2. getCameraDisplayOrientation combines that copy with the
 * display rotation to get the preview rotation.
 */
package com.drarivio.os11style.phone8.gpuimage

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.Surface

class CameraHelper(context: Context) {

    fun getNumberOfCameras(): Int = Camera.getNumberOfCameras()

    /**
     * Camera.open throws a RuntimeException when the camera cannot be opened, for example while
     * another client holds it.
     */
    fun openCamera(id: Int): Camera = Camera.open(id)

    fun getCameraInfo(cameraId: Int, cameraInfo: CameraInfo2) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        cameraInfo.facing = info.facing
        cameraInfo.orientation = info.orientation
    }

    /**
     * The rotation for Camera.setDisplayOrientation: the display rotation combined with the
     * camera's orientation, mirrored for the front camera.
     */
    fun getCameraDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = CameraInfo2()
        getCameraInfo(cameraId, info)
        // Front: sensor 270 with display 90 gives (360 - 0) % 360 = 0. Back: sensor 90 with
        // display 0 gives 90, and with display 270 gives 180.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    class CameraInfo2 {
        var facing = 0
        var orientation = 0
    }
}
