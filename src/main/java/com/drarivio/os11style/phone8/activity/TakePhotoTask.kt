/*
 * All UI work is posted with runOnUiThread, while decoding, cropping, filtering and saving happen
 * on the thread that delivers the picture callback. The filter is rebuilt from
 * activity.mFilterIndex at the moment of capture, so a later change of filter does not affect this
 * photo. Capturing state is reset and the preview restarted whether or not decoding and file
 * creation succeeded.
 */
package com.drarivio.os11style.phone8.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import com.drarivio.os11style.phone8.enum_.CameraMode
import jp.co.cyberagent.android.gpuimage.GPUImage

/**
 * JPEG callback of MainActivity.takePhoto: turns the picture by `rotation`, keeps the centred
 * square in square mode, saves it with the current filter, shows a filtered thumbnail and restarts
 * the preview.
 */
class TakePhotoTask(val activity: MainActivity, private val rotation: Int) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        activity.runOnUiThread(TakePhotoSoundRunnable)
        // Null data, or bytes that do not decode, give null, which skips saving and the thumbnail.
        val jpeg = data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val file = activity.getOutputMediaFile(activity.MEDIA_TYPE_IMAGE)
        if (jpeg != null && file != null) {
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            // Applying the rotation matrix swaps the sides for 90 or 270: a 4000x3000 JPEG turned
            // by 90 becomes 3000x4000.
            var bitmap = Bitmap.createBitmap(jpeg, 0, 0, jpeg.width, jpeg.height, matrix, true)
            if (activity.cameraMode == CameraMode.SQUARE_MODE) {
                val size = Math.min(bitmap.width, bitmap.height)
                // Keeps the centred square: 3000x4000 gives size 3000 at offset (0, 500).
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
            }
            // A GPUImage of its own: the preview's renders on its GL thread.
            val gpuImage = GPUImage(activity)
            gpuImage.setFilter(getFilterFromFilterList(activity, activity.mFilterIndex))
            // Scales the longer side to 200: 3000x4000 gives 150x200; the max(1) keeps a very thin
            // image from getting a zero side, which createScaledBitmap rejects.
            val thumbScale = 200f / Math.max(bitmap.width, bitmap.height)
            val thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * thumbScale).toInt()),
                    Math.max(1, (bitmap.height * thumbScale).toInt()), true)
            val filterThumbBmp = gpuImage.getBitmapWithFilterApplied(thumb)
            // The full-size bitmap is saved through the GPUImage holding the filter set above,
            // under the name of the file made for this shot.
            gpuImage.saveToPictures(bitmap, MainActivity.CAMERA_DIR, file.name, PictureSavedNoOpListener)
            activity.runOnUiThread(ShowThumbnailRunnable(this, filterThumbBmp))
        }
        // Runs on every path, including a failed decode, so the camera never stays in its
        // capturing state.
        activity.runOnUiThread(ResetCapturingRunnable(this))
        activity.mCameraLoader.startCameraPreview()
    }
}
