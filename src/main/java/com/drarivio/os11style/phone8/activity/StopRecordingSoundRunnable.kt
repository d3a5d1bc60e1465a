package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * One `MediaActionSound` serves every play.
 */
object StopRecordingSoundRunnable : Runnable {
    private val sound = MediaActionSound()

    override fun run() {
        // 3 = MediaActionSound.STOP_VIDEO_RECORDING
        sound.play(3)
    }
}
