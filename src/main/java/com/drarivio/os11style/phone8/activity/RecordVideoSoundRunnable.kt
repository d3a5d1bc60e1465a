/*
 * Plays the platform's start-video-recording sound each time it is run.
 */
package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * One `MediaActionSound` serves every play.
 */
object RecordVideoSoundRunnable : Runnable {
    private val sound = MediaActionSound()

    override fun run() {
        sound.play(MediaActionSound.START_VIDEO_RECORDING)
    }
}
