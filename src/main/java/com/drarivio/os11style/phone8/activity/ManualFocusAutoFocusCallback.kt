/*
 * Handles the end of a tap-to-focus: when the camera reports the autofocus result, the focus
 * indicator is told on the UI thread and the camera goes back to continuous-picture focus, or to
 * plain auto focus when that is not supported.
 */
package com.drarivio.os11style.phone8.activity

import android.graphics.Rect
import android.hardware.Camera
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.custom.FocusView
import com.drarivio.os11style.phone8.ultils.Ultility

class ManualFocusAutoFocusCallback(val activity: MainActivity, private val localFocusRect: Rect, private val localMeteringRect: Rect)
    : Camera.AutoFocusCallback {

    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        Ultility.log("onAutoFocus success = $success")
        // The success flag is only logged, so a failed focus takes the same path as a successful
        // one.
        activity.runOnUiThread {
            activity.findViewById<FocusView>(R.id.focus_gttView)?.onAutoFocusComplete()
        }
        // Return to the default focus mode once the manual focus has finished
        activity.mCameraLoader.mCameraInstance!!.parameters!!.apply {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            // The parameters are a copy, so nothing takes effect until they are written back here;
            // if neither mode is supported, the focus mode stays as it was.
            activity.mCameraLoader.mCameraInstance?.parameters = this
        }
    }

}
