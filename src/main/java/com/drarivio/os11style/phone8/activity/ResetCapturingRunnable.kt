/*
 * Clears the activity's isCapturing flag when a photo capture is done.
 */
package com.drarivio.os11style.phone8.activity

class ResetCapturingRunnable(private val takePhoto: TakePhotoTask) : Runnable{
    override fun run() {
        takePhoto.activity.isCapturing = false
    }
}
