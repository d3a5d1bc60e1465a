/*
 * Small helpers: debug logging under one tag, the screen width in pixels, and a duration
 * formatter.
 */
package com.drarivio.os11style.phone8.ultils

import android.content.Context
import android.util.Log
import java.util.Locale

object Ultility {
    private const val TAG = "OS11Camera"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Formats a duration as hours:minutes:seconds. For example, 75000 gives "00:01:15".
     */
    fun getTimeInStr(millis: Int): String {
        val seconds = millis / 1000
        // 3 725 000 ms gives "01:02:05"; hours are not wrapped, so 100 hours gives "100:00:00".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
