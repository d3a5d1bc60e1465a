/*
 * Renders one preview bitmap per filter in the activity's list by running the same raw bitmap
 * through the shared GPUImage with each filter in turn, then refreshes the filter list.
 */
package com.drarivio.os11style.phone8.activity

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import com.drarivio.os11style.phone8.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ApplyFiltersTask(private val activity: MainActivity, private val rawFilterBmp: Bitmap) : (AnkoAsyncContext<MainActivity>) -> Unit{
    override fun invoke(receiver: AnkoAsyncContext<MainActivity>) {
        activity.mFilterList.forEach {
            activity.filterGPUImage.setFilter(it.filterType)
            activity.filterGPUImage.setImage(rawFilterBmp)
            it.filterBitmap = activity.filterGPUImage.getBitmapWithFilterApplied()
        }
        // Views may only be changed on the UI thread, so only the adapter refresh is posted there.
        receiver.uiThread {
            activity.findViewById<RecyclerView>(R.id.rv_filter_edit_tht).adapter!!.notifyDataSetChanged()
        }
    }
}
