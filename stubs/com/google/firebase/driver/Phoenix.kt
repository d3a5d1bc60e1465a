// Plain stand-in for an ad/service start-up library (not served): does nothing.
package com.google.firebase.driver

import android.app.Activity

object Phoenix {
    fun Init(activity: Activity) {}
}
