// Replacement for the Kotlin Android Extensions synthetic view properties of layout activity_main
// (the compiler plugin does not run under kotlin-maven-plugin): one property per view id that
// MainActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.camera.CameraPreview
import com.drarivio.os11style.phone8.custom.FocusView
import com.drarivio.os11style.phone8.custom.OptionView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Each access runs findViewById again, while the plugin caches the found view per Activity. The
 * plugin also generates these properties for Fragment and View receivers, but these are declared
 * on Activity only.
 */
val Activity.fl_rootview_container: FrameLayout get() = findViewById(R.id.fl_rootview_container)
val Activity.cameraPreview_gtt: CameraPreview get() = findViewById(R.id.cameraPreview_gtt)
val Activity.focus_gttView: FocusView get() = findViewById(R.id.focus_gttView)
val Activity.square_gtt_top_view: View get() = findViewById(R.id.square_gtt_top_view)
val Activity.square_bottom_view: View get() = findViewById(R.id.square_bottom_view)
val Activity.fl_top_container_gtt: FrameLayout get() = findViewById(R.id.fl_top_container_gtt)
val Activity.ll_top_gtt_photo: LinearLayout get() = findViewById(R.id.ll_top_gtt_photo)
val Activity.imv_default_gtt_flash: ImageView get() = findViewById(R.id.imv_default_gtt_flash)
val Activity.imv_default_gtt_grid: ImageView get() = findViewById(R.id.imv_default_gtt_grid)
val Activity.tv_timer_selected: TextView get() = findViewById(R.id.tv_timer_selected)
val Activity.imv_gtt_timer_selector: ImageView get() = findViewById(R.id.imv_gtt_timer_selector)
val Activity.fl_top_video_gtt: FrameLayout get() = findViewById(R.id.fl_top_video_gtt)
val Activity.ic_gtt_flash_video: ImageView get() = findViewById(R.id.ic_gtt_flash_video)
val Activity.tv_record_time_gtt: TextView get() = findViewById(R.id.tv_record_time_gtt)
val Activity.tv_countdown_gtt: TextView get() = findViewById(R.id.tv_countdown_gtt)
val Activity.rv_filter_edit_tht: RecyclerView get() = findViewById(R.id.rv_filter_edit_tht)
val Activity.ll__gtt_edit_container: LinearLayout get() = findViewById(R.id.ll__gtt_edit_container)
val Activity.ll_camera_mode_container: LinearLayout get() = findViewById(R.id.ll_camera_mode_container)
val Activity.tv_video: TextView get() = findViewById(R.id.tv_video)
val Activity.tv_photo: TextView get() = findViewById(R.id.tv_photo)
val Activity.tv_portrait: TextView get() = findViewById(R.id.tv_portrait)
val Activity.tv_square: TextView get() = findViewById(R.id.tv_square)
val Activity.tv_panorama: TextView get() = findViewById(R.id.tv_panorama)
val Activity.imv_gallery_gtt_gtt: RoundedImageView get() = findViewById(R.id.imv_gallery_gtt_gtt)
val Activity.imv_shot_gtt: ImageView get() = findViewById(R.id.imv_shot_gtt)
val Activity.imv_filter_gtt_edit_gtt: ImageView get() = findViewById(R.id.imv_filter_gtt_edit_gtt)
val Activity.imv_switch_camera_gtt: ImageView get() = findViewById(R.id.imv_switch_camera_gtt)
val Activity.option_view: OptionView get() = findViewById(R.id.option_view)
