/*
 * Supplies the recording timer step that runs once per second.
 */
package com.drarivio.os11style.phone8.activity

class RecordingRunnableProvider(private val activity: MainActivity) : () -> Runnable {
    override fun invoke(): Runnable = Runnable {
        activity.recordingTime++
        activity.updateRecordUI()
        // Posting the activity's runnable again after 1000 ms keeps the count ticking once a
        // second.
        activity.recordingHandler.postDelayed(activity.recordingRunnable, 1000)
    }
}
