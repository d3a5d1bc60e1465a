// Plain stand-in for a rating dialog service (not served): shows nothing and says so, so back
// closes the screen.
package com.google.firebase.driver

import android.app.Activity

class RateDialog private constructor() {
    fun showRate(): Boolean = false

    companion object {
        fun build(activity: Activity): RateDialog = RateDialog()
    }
}
