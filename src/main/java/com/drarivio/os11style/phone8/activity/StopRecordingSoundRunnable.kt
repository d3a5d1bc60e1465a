/*
 * Plays the platform's stop-video-recording sound each time it is run.
 */
package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * One `MediaActionSound` serves every play.
 */
object StopRecordingSoundRunnable : Runnable {
    private val sound = MediaActionSound()

    override fun run() {
        sound.play(MediaActionSound.STOP_VIDEO_RECORDING)
    }
}
