package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * A new `MediaActionSound` is created for each play.
 */
object TakePhotoSoundRunnable : Runnable {
    override fun run() {
        // 0 = MediaActionSound.SHUTTER_CLICK
        MediaActionSound().play(0)
    }
}
