/*
 * Lets the user crop one image passed in the intent, apply one GPUImage filter to it and write the
 * result back over the image's file. Glide loads the image into rawBitmap. switchFilter derives
 * filteredBitmap from rawBitmap for the selected mFilterIndex, and the save handler writes
 * filteredBitmap when set, otherwise rawBitmap. FilterAdapter shows mFilterList, whose thumbnails
 * are rendered once in the background from a bundled drawable, and its clicks call switchFilter
 * and redraw the old and new highlighted rows. A crop result replaces rawBitmap and reapplies the
 * current filter, and onDestroy recycles both bitmaps.
 */
package com.drarivio.os11style.phone8.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.github.chrisbanes.photoview.PhotoView
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.filter.IFAmaroFilter
import com.drarivio.os11style.phone8.filter.IFBrannanFilter
import com.drarivio.os11style.phone8.filter.IFEarlybirdFilter
import com.drarivio.os11style.phone8.filter.IFHefeFilter
import com.drarivio.os11style.phone8.filter.IFInkwellFilter
import com.drarivio.os11style.phone8.filter.IFLomoFilter
import com.drarivio.os11style.phone8.filter.IFNashvilleFilter
import com.drarivio.os11style.phone8.filter.IFSierraFilter
import com.drarivio.os11style.phone8.filter.IFWaldenFilter
import com.makeramen.roundedimageview.RoundedImageView
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter

import kotlinx.android.synthetic.main.activity_edit.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class EditActivity : AppCompatActivity() {

    /**
     * Output of the current filter, null until switchFilter first runs; it is recycled when
     * replaced or in onDestroy, and the save handler prefers it over rawBitmap.
     */
    var filteredBitmap: Bitmap? = null
    /**
     * Unfiltered source, set from the intent's URI on load and from the crop output after a crop;
     * stays null until Glide delivers the first bitmap.
     */
    var rawBitmap: Bitmap? = null
    /**
     * Toggled only by switchFilterChooser, so it tracks the requested state of the strip even
     * while its height animation is still running.
     */
    var isFilterChooserShow = false
    /**
     * Current height animation of the filter strip; it is cleared in onStop and cancelled before a
     * new one starts, so only one animation drives the height at a time.
     */
    private var filterAnimator: ViewAnimator? = null
    /**
     * Position in mFilterList of the selected filter. Index 0 takes the no-GPU path in
     * switchFilter, and the adapter highlights this row.
     */
    var mFilterIndex = 0

    /**
     * Assigned first thing in onCreate, before the adapter and the thumbnail job read it.
     */
    lateinit var mFilterList: ArrayList<FilterEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        // List order is the order shown in the strip, and index 0 must stay the pass-through
        // GPUImageFilter because switchFilter treats index 0 specially. Every thumbnail starts
        // null and is filled by the background job below.
        mFilterList = arrayListOf(
                FilterEntity("None", null, GPUImageFilter()),
                FilterEntity("Vignette", null, GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)),
                FilterEntity("Gray scale", null, GPUImageGrayscaleFilter()),
                FilterEntity("Amaro", null, IFAmaroFilter(baseContext)),
                FilterEntity("Brannan", null, IFBrannanFilter(baseContext)),
                FilterEntity("Sierra", null, IFSierraFilter(baseContext)),
                FilterEntity("Earlybird", null, IFEarlybirdFilter(baseContext)),
                FilterEntity("Hefe", null, IFHefeFilter(baseContext)),
                FilterEntity("Lomo", null, IFLomoFilter(baseContext)),
                FilterEntity("Nashville", null, IFNashvilleFilter(baseContext)),
                FilterEntity("Start", null, GPUImageColorInvertFilter()),
                FilterEntity("Walden", null, IFWaldenFilter(baseContext)),
                FilterEntity("Sepia", null, GPUImageSepiaFilter()),
                FilterEntity("Distortion", null, GPUImageBulgeDistortionFilter()),
                FilterEntity("Toon", null, GPUImageToonFilter()),
                FilterEntity("Sketch", null, GPUImageSketchFilter()),
                FilterEntity("Dilation", null, GPUImageDilationFilter()),
                FilterEntity("Inkwell", null, IFInkwellFilter(baseContext)))

        var imageItem = intent.getParcelableExtra<GalleryActivity.ImageItem>("ImageItem")
        // The disk cache is skipped, so the bitmap is decoded from the URI's current contents.
        Glide.with(this).load(imageItem.imageUri).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                rawBitmap = resource
                // The raw image is shown directly; no filter is applied at load even though
                // mFilterIndex starts at 0.
                findViewById<PhotoView>(R.id.photo_tht_view_edit).setImageBitmap(rawBitmap)
            }
        })

        imv_gtt_crop_edit.setOnClickListener {

            // Each crop writes to the same cropTemp file in the public Pictures directory and
            // always starts from the intent's original URI, not from an earlier crop; the result
            // returns through onActivityResult.
            val picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES)

            val file = File(picturesDir, "cropTemp")

            UCrop.of(imageItem.imageUri, Uri.fromFile(file)).start(this@EditActivity)

        }



        imv_filter_gtt_edit_gtt.setOnClickListener {
            switchFilterChooser()
        }

        tv_done_gtt_edit.setOnClickListener {

            // The dialog stays up while the file is written on a background thread and is
            // dismissed on each outcome path below.
            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage("Saving change ...")
            progressDialog.setTitle("Save")
            progressDialog.show()

            this.doAsync {

                // The edited image overwrites the file at imageRealPath.
                val imageFile = File(imageItem.imageRealPath)
                try {
                    // Opening the stream creates or truncates the file and throws
                    // FileNotFoundException if it cannot be opened. If both bitmaps are null,
                    // nothing is compressed, yet the success path still runs.
                    val fos = FileOutputStream(imageFile)
                    imageFile.parentFile.mkdirs()
                    (filteredBitmap ?: rawBitmap)?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.close()
                    uiThread {
                        progressDialog.dismiss()
                        // RESULT_OK tells the caller that the file on disk has changed.
                        this@EditActivity.setResult(Activity.RESULT_OK)
                        this@EditActivity.finish()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    uiThread {
                        progressDialog.dismiss()
                        toast("Error occurs, ${e.message}")
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    uiThread {
                        progressDialog.dismiss()
                        toast("Error occurs, ${e.message}")
                    }
                }


            }

        }

        tv_gtt_cancel_edit.setOnClickListener {
            // The file is untouched on cancel.
            this.setResult(Activity.RESULT_CANCELED)
            this.finish()
        }

        rv_filter_edit_tht.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_filter_edit_tht.adapter = FilterAdapter()
        // Remember the full height of the filter list, then collapse it
        rv_filter_edit_tht.post {
            // The tag holds the measured height as an Int. showFilterChooser casts it back, so
            // opening the strip depends on this post having run.
            rv_filter_edit_tht.tag = rv_filter_edit_tht.height
            rv_filter_edit_tht.layoutParams = (rv_filter_edit_tht.layoutParams as LinearLayout.LayoutParams).apply {
                // A height of zero collapses the strip; showFilterChooser grows it back to the tag
                // value.
                height = 0
                bottomMargin = 0
            }
        }


        // Decoded once on the UI thread and shared as the input for every thumbnail.
        var rawFilterBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_filter_thumb)

        // Render a preview thumbnail for every filter in the background
        this.doAsync {

            // One GPUImage is reused for all entries; for each one the filter is set and the
            // thumbnail source is set again before rendering.
            val filterGPUImage = GPUImage(this@EditActivity)

            for (item in mFilterList) {

                filterGPUImage.setFilter(item.filterType)
                filterGPUImage.setImage(rawFilterBmp)
                // The thumbnail goes straight into the entity. Until the refresh below, rows bound
                // earlier keep the fallback drawable.
                item.filterBitmap = filterGPUImage.bitmapWithFilterApplied

            }

            uiThread {
                // Inside uiThread, `it` is the activity.
                it.findViewById<RecyclerView>(R.id.rv_filter_edit_tht).adapter.notifyDataSetChanged()
            }

        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycling here frees the native pixel memory of both bitmaps once the activity is gone.
        if (rawBitmap != null && !rawBitmap!!.isRecycled) {
            rawBitmap?.recycle()
        }

        if (filteredBitmap != null && !filteredBitmap!!.isRecycled) {
            filteredBitmap?.recycle()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful crop is handled, so a cancelled crop leaves both bitmaps as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data!!)
            Glide.with(this)
                    .load(resultUri)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(object : SimpleTarget<Bitmap>() {

                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            // The previous source is released before the cropped bitmap replaces
                            // it.
                            if (rawBitmap != null && !rawBitmap!!.isRecycled) {
                                rawBitmap?.recycle()
                            }
                            rawBitmap = resource
                            // Re-rendering with the current index keeps the chosen filter after a
                            // crop.
                            switchFilter(mFilterIndex)
                        }
                    })
        }
    }

    /**
     * The lock is held only while this method runs on the caller's thread; the doAsync block runs
     * after the method returns, outside the lock.
     */
    @Synchronized
    fun switchFilter(filterIndex: Int) {
        mFilterIndex = filterIndex

        if (mFilterIndex == 0) {

            // For index 0, filteredBitmap becomes a mutable ARGB_8888 copy rather than rawBitmap
            // itself, so recycling one never affects the other. If rawBitmap is still null,
            // filteredBitmap becomes null.
            if (filteredBitmap != null && !filteredBitmap!!.isRecycled) {
                filteredBitmap?.recycle()
            }

            filteredBitmap = rawBitmap?.copy(Bitmap.Config.ARGB_8888, true)
            findViewById<PhotoView>(R.id.photo_tht_view_edit).setImageBitmap(filteredBitmap)

        } else {

            // The dialog cannot be cancelled, which blocks further taps until the render finishes.
            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage("Please wait ...")
            progressDialog.setTitle("Image Processing")
            progressDialog.setCancelable(false)
            progressDialog.show()

            this.doAsync {

                val gpuImage = GPUImage(this@EditActivity)
                // mFilterIndex is read when the block runs, so the filter used is the one chosen
                // by the latest call.
                gpuImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))

                // The new bitmap is rendered before the old one is released, so filteredBitmap is
                // replaced in a single assignment. The old one is still shown, so it is recycled on
                // the UI thread once the view holds the new one.
                val newFilteredBitmap = gpuImage.getBitmapWithFilterApplied(rawBitmap)
                val oldFilteredBitmap = filteredBitmap

                filteredBitmap = newFilteredBitmap
                // Frees GPUImage's copy of the source image; the rendered result is kept in
                // newFilteredBitmap.
                gpuImage.deleteImage()

                uiThread {
                    progressDialog.dismiss()
                    findViewById<PhotoView>(R.id.photo_tht_view_edit).setImageBitmap(filteredBitmap)
                    if (oldFilteredBitmap != null && !oldFilteredBitmap.isRecycled) {
                        oldFilteredBitmap.recycle()
                    }
                }
            }

        }
    }

    /**
     * Animates from the current height rather than from 0, so reopening while a hide is in flight
     * continues from where it stopped. Example: at 40px with a tag of 200, it grows 40→200 over
     * 250 ms.
     */
    private fun showFilterChooser() {

        filterAnimator?.cancel()

        val maxHeight = rv_filter_edit_tht.tag as Int
        filterAnimator = ViewAnimator.animate(rv_filter_edit_tht)
                .height(rv_filter_edit_tht.height.toFloat(), maxHeight.toFloat())
                .duration(250L)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        filterAnimator = null
                    }
                })
                .start()
    }

    /**
     * Shrinks from whatever height the strip has now down to 0 over 250 ms, after cancelling any
     * running show.
     */
    private fun hideFilterChooser() {
        filterAnimator?.cancel()
        filterAnimator = ViewAnimator.animate(rv_filter_edit_tht)
                .height(rv_filter_edit_tht.height.toFloat(), 0f)
                .duration(250L)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        filterAnimator = null
                    }
                })
                .start()
    }

    /**
     * Each tap flips the flag, then runs the matching animation.
     */
    private fun switchFilterChooser() {
        isFilterChooserShow = !isFilterChooserShow

        if (isFilterChooserShow) {
            showFilterChooser()
        } else {
            hideFilterChooser()
        }

        // The button's selected state mirrors the flag.
        imv_filter_gtt_edit_gtt.isSelected = isFilterChooserShow

    }

    /**
     * The adapter itself is the click listener for every row; the tapped position is resolved at
     * click time from the view.
     */
    inner class FilterAdapter : RecyclerView.Adapter<FilterVH>(), View.OnClickListener {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FilterVH {
            val view = LayoutInflater.from(this@EditActivity.baseContext).inflate(R.layout.item_filter, parent, false)
            return FilterVH(view)
        }

        override fun onBindViewHolder(holder: FilterVH?, position: Int) {

            // The listener is set on each bind, so recycled rows keep working.
            holder?.itemView?.setOnClickListener(this)

            holder?.tv_filter_name?.text = mFilterList[position].name

            // Until the background job has rendered this entry, the bundled thumbnail drawable is
            // shown instead.
            if (mFilterList[position].filterBitmap == null) {

                Glide.with(this@EditActivity.baseContext)
                        .load(R.drawable.ic_filter_thumb)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder?.imv_filter_type)
            } else {
                holder?.imv_filter_type?.setImageBitmap(mFilterList[position].filterBitmap)
            }

            // Only the row at mFilterIndex gets the visible border and the first text colour;
            // every other row resets both, because recycled holders may carry the old highlight.
            if (mFilterIndex == position) {

                holder?.imv_filter_border?.visibility = View.VISIBLE
                holder?.tv_filter_name?.setTextColor(Color.parseColor("#0ae0fc"))
            } else {
                holder?.imv_filter_border?.visibility = View.GONE
                holder?.tv_filter_name?.setTextColor(Color.parseColor("#005a75"))
            }

        }

        override fun getItemCount(): Int {
            return mFilterList.size
        }

        /**
         * Rebinding happens later, after switchFilter has updated mFilterIndex. Example: with 2
         * selected and row 5 tapped, row 2 redraws without the border and row 5 with it.
         */
        override fun onClick(view: View?) {

            val newFilterIndex = rv_filter_edit_tht.getChildAdapterPosition(view)

            // The loop matches only i == mFilterIndex, so it marks just the previously selected
            // row for redraw.
            for (i in 0 until mFilterList.size) {
                if (i == mFilterIndex) {
                    rv_filter_edit_tht.adapter.notifyItemChanged(i)
                    break
                }
            }

            switchFilter(newFilterIndex)
            rv_filter_edit_tht.adapter.notifyItemChanged(newFilterIndex)
        }

    }

    /**
     * The three child views are looked up once per holder and reused on every bind.
     */
    class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imv_filter_type = itemView.findViewById<RoundedImageView>(R.id.imv_filter_fun_type)
        val tv_filter_name = itemView.findViewById<TextView>(R.id.tv_filter_gtt_name)
        val imv_filter_border = itemView.findViewById<ImageView>(R.id.imv_filter_border_cour)
    }

    /**
     * filterBitmap is mutable because the thumbnail job fills it after the list is built;
     * filterType is passed to GPUImage.setFilter for the thumbnail.
     */
    data class FilterEntity(var name: String, var filterBitmap: Bitmap?, var filterType: GPUImageFilter?)

}
