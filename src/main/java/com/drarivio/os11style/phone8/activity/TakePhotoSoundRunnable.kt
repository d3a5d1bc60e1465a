/*
 * Plays the platform's camera shutter-click sound each time it is run.
 */
package com.drarivio.os11style.phone8.activity

import android.media.MediaActionSound

/**
 * One `MediaActionSound` serves every play.
 */
object TakePhotoSoundRunnable : Runnable {
    private val sound = MediaActionSound()

    override fun run() {
        sound.play(MediaActionSound.SHUTTER_CLICK)
    }
}
