/*
 * Stops the camera preview, and does nothing while mCameraInstance is null.
 */
package com.drarivio.os11style.phone8.activity

class StopCameraPreviewRunnable(private val loader: MainActivity.CameraLoader) : Runnable{

    override fun run() {
        loader.mCameraInstance?.stopPreview()
    }

}
