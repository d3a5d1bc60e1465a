// Plain stand-in for the panorama capture screen, which needs the device camera and native
// stitching: it says panorama capture is not available here and ends with RESULT_CANCELED.
package com.android.camera.panorama

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class PanoramaActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Panorama capture is not available here"
            gravity = Gravity.CENTER
        })
        setResult(RESULT_CANCELED)
    }
}
