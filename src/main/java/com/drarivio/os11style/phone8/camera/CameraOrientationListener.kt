/*
 * Tracks the device's tilt and keeps it snapped to the nearest right angle, for the camera code to
 * read.
 */
package com.drarivio.os11style.phone8.camera

import android.content.Context
import android.view.OrientationEventListener

/**
 * Remembers the last known device orientation, rounded to 0, 90, 180 or 270.
 */
class CameraOrientationListener(context: Context) : OrientationEventListener(context) {

    private var rememberedNormalOrientation = 0

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // 44 gives 0 and 46 gives 90; 350 gives 360, which % 360 turns back into 0.
        rememberedNormalOrientation = (orientation + 45) / 90 * 90 % 360
    }

    fun getRememberedNormalOrientation(): Int = rememberedNormalOrientation
}
