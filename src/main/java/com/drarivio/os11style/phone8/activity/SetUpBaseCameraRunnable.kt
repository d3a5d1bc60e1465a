/*
 * Opens the camera with the given id and configures it. It logs the supported preview sizes, takes
 * preview and picture sizes from CameraUltils, and sizes the preview view to the screen. It then
 * sets focus, stabilization, the recording hint and white balance, and writes the parameters back
 * to the camera. If getCameraInstance returns null, the whole block is skipped and nothing is
 * configured.
 */
package com.drarivio.os11style.phone8.activity

import android.hardware.Camera
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.camera.CameraPreview
import com.drarivio.os11style.phone8.ultils.CameraUltils
import com.drarivio.os11style.phone8.ultils.Ultility

class SetUpBaseCameraRunnable(private val loader: MainActivity.CameraLoader, private val id: Int) : Runnable{

    override fun run() {
        loader.mCameraInstance = loader.getCameraInstance(id)
        loader.mCameraInstance?.parameters?.apply {
            supportedPreviewSizes.forEach {
                Ultility.log("support preview = (${it.width}, ${it.height})")
            }
            val validSize = CameraUltils.determinSize(this)
            loader.mPreviewSize = validSize.previewSize
            val mPictureSize = validSize.pictureSize
            Ultility.log("mPreviewSize = (${loader.mPreviewSize.width}, ${loader.mPreviewSize.height})")
            Ultility.log("mPictureSize = (${mPictureSize.width}, ${mPictureSize.height})")
            // The preview fills the screen width, its height follows the preview aspect ratio
            val surfaceWidth = Ultility.getScreenWidth(loader.activity.baseContext)
            // The preview width is divided by its height, as for a rotated frame: a 1280x720
            // preview on a 1080 px wide screen gives 1080 * 1280 / 720 = 1920.
            val surfaceHeight = (surfaceWidth.toFloat() * loader.mPreviewSize.width / loader.mPreviewSize.height).toInt()
            loader.activity.findViewById<CameraPreview>(R.id.cameraPreview_gtt).layoutParams.width = surfaceWidth
            loader.activity.findViewById<CameraPreview>(R.id.cameraPreview_gtt).layoutParams.height = surfaceHeight
            setPreviewSize(loader.mPreviewSize.width, loader.mPreviewSize.height)
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            setPictureSize(mPictureSize.width, mPictureSize.height)
            if (isVideoStabilizationSupported) {
                videoStabilization = false
            }
            setRecordingHint(false)
            // Every supported mode is logged; white balance becomes twilight only if it is listed,
            // and otherwise the camera default stays.
            supportedWhiteBalance.forEach {
                Ultility.log("supportWhiteBalance = $it")
                if (it == Camera.Parameters.WHITE_BALANCE_TWILIGHT)
                    whiteBalance = Camera.Parameters.WHITE_BALANCE_TWILIGHT
            }
            // None of the settings above reach the camera until these edited parameters are
            // written back.
            loader.mCameraInstance?.parameters = this
        }
    }
}
