package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * A new `MediaActionSound` is created for each play.
 */
object RecordVideoSoundRunnable : Runnable {
    override fun run() {
        // 2 = MediaActionSound.START_VIDEO_RECORDING
        MediaActionSound().play(2)
    }
}
