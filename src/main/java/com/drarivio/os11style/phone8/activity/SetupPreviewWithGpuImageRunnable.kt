/*
 * Connects the open camera to the GPUImage preview. It computes the display orientation for the
 * current camera and mirrors front-facing cameras. In video mode it uses the movie-writer filter,
 * and otherwise it uses the filter selected in the list.
 */
package com.drarivio.os11style.phone8.activity

import android.hardware.Camera
import com.drarivio.os11style.phone8.enum_.CameraMode
import com.drarivio.os11style.phone8.gpuimage.CameraHelper

class SetupPreviewWithGpuImageRunnable(private val loader: MainActivity.CameraLoader) : Runnable{
    override fun run() {
        val orientation = loader.activity.mCameraHelper.getCameraDisplayOrientation(loader.activity, loader.mCurrentCameraId)
        val cameraInfo = CameraHelper.CameraInfo2()
        loader.activity.mCameraHelper.getCameraInfo(loader.mCurrentCameraId, cameraInfo)
        val flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        if(loader.activity.cameraMode == CameraMode.VIDEO_MODE) {
            loader.activity.mGPUImage.setFilter(loader.activity.mMovieWriter)
        } else {
            loader.activity.mGPUImage.setFilter(getFilterFromFilterList(loader.activity.baseContext, loader.activity.mFilterIndex))
        }

        // The filter is set even when there is no camera; only setUpCamera is skipped when the
        // camera instance is null.
        if (loader.mCameraInstance != null) {
            loader.activity.mGPUImage.setUpCamera(loader.mCameraInstance, orientation, flipHorizontal, false)
        }
    }

}
