package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * One `MediaActionSound` serves every play.
 */
object RecordVideoSoundRunnable : Runnable {
    private val sound = MediaActionSound()

    override fun run() {
        // 2 = MediaActionSound.START_VIDEO_RECORDING
        sound.play(2)
    }
}
