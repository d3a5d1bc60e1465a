// Replacement for the Kotlin Android Extensions synthetic view properties of layout activity_edit
// (the compiler plugin does not run under kotlin-maven-plugin): one property per view id that
// EditActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_edit

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.drarivio.os11style.phone8.R

/**
 * Each access runs findViewById again, while the plugin's synthetic properties cache the found
 * view per Activity.
 */
val Activity.tv_gtt_cancel_edit: TextView get() = findViewById(R.id.tv_gtt_cancel_edit)
val Activity.tv_done_gtt_edit: TextView get() = findViewById(R.id.tv_done_gtt_edit)
val Activity.rv_filter_edit_tht: RecyclerView get() = findViewById(R.id.rv_filter_edit_tht)
val Activity.imv_gtt_crop_edit: ImageView get() = findViewById(R.id.imv_gtt_crop_edit)
val Activity.imv_filter_gtt_edit_gtt: ImageView get() = findViewById(R.id.imv_filter_gtt_edit_gtt)
