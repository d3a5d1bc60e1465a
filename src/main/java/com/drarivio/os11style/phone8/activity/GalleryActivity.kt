/*
 * Reads the saved photo files through getCapturedImages into imageItems, and a PagerAdapter builds
 * one PhotoView per entry from that list. Edit sends the current ImageItem through the intent. On
 * RESULT_OK the list is rebuilt and the pager moves back to the same file path. getItemPosition
 * returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so both the new
 * order and the rewritten pixels are shown.
 */
package com.drarivio.os11style.phone8.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.custom.BugwithPhotoViewViewPager
import com.github.chrisbanes.photoview.PhotoView

/**
 * The photos the camera saved, newest first, one PhotoView a page. Edit opens the current one in
 * EditActivity; when that writes the file, the pager shows it again.
 */
class GalleryActivity : AppCompatActivity() {

    /**
     * Only results carrying this code are handled in onActivityResult; other results are ignored.
     */
    private val EDIT_REQUEST_CODE = 6354
    /**
     * Replaced as a whole on each load and never changed in place; the adapter's count and pages
     * read it directly.
     */
    var imageItems: List<ImageItem> = emptyList()
    /**
     * Lazy, so the first read must come after setContentView, or the view lookup finds nothing.
     */
    private val pager: BugwithPhotoViewViewPager by lazy { findViewById<BugwithPhotoViewViewPager>(R.id.vp_gallery) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // The adapter must be attached before loadImages, so its notifyDataSetChanged reaches a
        // live adapter.
        pager.adapter = GalleryAdapter()
        loadImages()

        findViewById<View>(R.id.tv_gallery_edit).setOnClickListener {
            // With no photos the tap does nothing, which keeps imageItems[pager.currentItem] from
            // indexing an empty list.
            if (imageItems.isNotEmpty()) {
                val intent = Intent(this, EditActivity::class.java)
                // ImageItem is Parcelable, so it can travel as an extra; EditActivity reads it
                // back under the same "ImageItem" key.
                intent.putExtra("ImageItem", imageItems[pager.currentItem])
                startActivityForResult(intent, EDIT_REQUEST_CODE)
            }
        }
    }

    private fun loadImages() {
        imageItems = getCapturedImages().map { ImageItem(Uri.fromFile(it), it.absolutePath) }
        pager.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The edited file may now be the newest one, so the pager follows its path.
            val editedPath = imageItems[pager.currentItem].imageRealPath
            loadImages()
            // indexOfFirst gives -1 if the file is no longer there; max turns that into the first
            // page.
            pager.currentItem = Math.max(0, imageItems.indexOfFirst { it.imageRealPath == editedPath })
        }
    }

    inner class GalleryAdapter : PagerAdapter() {
        override fun getCount(): Int = imageItems.size

        /**
         * The page key is the PhotoView itself, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            // No cache, so a file that has been written over shows as it is now.
            Glide.with(this@GalleryActivity)
                    .load(imageItems[position].imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView)
            // The view must be added to the container here; the pager does not add it.
            container.addView(photoView)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the view that instantiateItem added for this page.
            container.removeView(obj as View)
        }

        /**
         * Makes the pager drop and recreate every page on notifyDataSetChanged instead of keeping
         * stale views.
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }

    /**
     * Carries a photo to EditActivity: a file Uri for loading and the plain path for writing back.
     */
    class ImageItem(val imageUri: Uri, val imageRealPath: String) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The fields are written as Uri, then String; createFromParcel must read them in that
            // same order.
            parcel.writeParcelable(imageUri, flags)
            parcel.writeString(imageRealPath)
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, where the Parcelable machinery looks for
             * it.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<ImageItem> {
                override fun createFromParcel(parcel: Parcel): ImageItem =
                        ImageItem(parcel.readParcelable(Uri::class.java.classLoader)!!, parcel.readString()!!)

                override fun newArray(size: Int): Array<ImageItem?> = arrayOfNulls(size)
            }
        }
    }
}
