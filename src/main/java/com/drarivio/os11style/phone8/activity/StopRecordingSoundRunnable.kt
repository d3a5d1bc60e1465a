package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * A new `MediaActionSound` is created for each play.
 */
object StopRecordingSoundRunnable : Runnable {
    override fun run() {
        // 3 = MediaActionSound.STOP_VIDEO_RECORDING
        MediaActionSound().play(3)
    }
}
