/*
 * Robolectric tests of the gallery and the editor. Two JPEGs with set modification times are put
 * in the camera folder. The tests then check GalleryActivity's order, its edit launch and its
 * reload, and EditActivity's open, filter, crop, done and cancel paths. The editor always receives
 * an intent that has been through a Parcel, so ImageItem's parcelling is exercised as well.
 * Background work is awaited with waitUntil, and the loopers are driven with settle from AppHost.
 */
package com.drarivio.os11style.phone8

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Parcel
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.drarivio.os11style.phone8.AppHost.Companion.waitUntil
import com.drarivio.os11style.phone8.activity.EditActivity
import com.drarivio.os11style.phone8.activity.GalleryActivity
import com.drarivio.os11style.phone8.activity.MainActivity
import com.drarivio.os11style.phone8.custom.BugwithPhotoViewViewPager
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryEditTest {
    private val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    /**
     * The same folder that getCapturedImages reads, so the gallery lists exactly these files.
     */
    private val folder = File(pictures, MainActivity.CAMERA_DIR)
    private lateinit var older: File
    private lateinit var newer: File

    @Before
    fun setUp() {
        AppHost.setUpPhone()
        // 1 000 000 ms against 2 000 000 ms below makes "newer" sort first whatever the clock
        // says.
        older = AppHost.writeJpeg(File(folder, "IMG_20260101_000000.jpg")).apply { setLastModified(1_000_000L) }
        newer = AppHost.writeJpeg(File(folder, "IMG_20260102_000000.jpg")).apply { setLastModified(2_000_000L) }
    }

    /**
     * Settled after setup, so Glide and the pager have their first posts run.
     */
    private fun gallery() = Robolectric.buildActivity(GalleryActivity::class.java).setup().also { AppHost.settle(it.get()) }

    private fun GalleryActivity.pager() = findViewById<BugwithPhotoViewViewPager>(R.id.vp_gallery)

    /** The ImageItem intent as the system hands it on: through a Parcel. */
    private fun editor(file: File, realPath: String = file.path): ActivityController<EditActivity> {
        // realPath defaults to the file's own path; passing another path sends the editor's write
        // somewhere else while the image still loads from the Uri.
        val intent = Intent().putExtra("ImageItem", GalleryActivity.ImageItem(Uri.fromFile(file), realPath))
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // The position is rewound so the read starts at the beginning of what was written.
        parcel.setDataPosition(0)
        // The unparcelled intent has no target yet; setClass gives it EditActivity.
        val delivered = Intent.CREATOR.createFromParcel(parcel).setClass(AppHost.app, EditActivity::class.java)
        return Robolectric.buildActivity(EditActivity::class.java, delivered).setup().also { editor ->
            AppHost.settle(editor.get())
            // The editor is ready only once rawBitmap is set, which happens after the image has
            // loaded.
            waitUntil { editor.get().rawBitmap != null }
        }
    }

    /**
     * Selects the filter at a position of the editor's filter strip and waits until it has been
     * applied.
     */
    private fun EditActivity.pickFilter(position: Int) {
        // The chooser button is only tapped while the chooser is hidden.
        if (!isFilterChooserShow) {
            findViewById<View>(R.id.imv_filter_gtt_edit_gtt).performClick()
            AppHost.settle(this)
        }
        // The !! fails the test if that row is not laid out.
        findViewById<RecyclerView>(R.id.rv_filter_edit_tht).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Done once no dialog is showing and a filtered bitmap exists.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true && filteredBitmap != null }
    }

    @Test
    fun galleryShowsPhotosNewestFirstAndEditOpensTheCurrentOne() {
        val activity = gallery().get()
        val pager = activity.pager()
        // Both written files are listed.
        assertEquals(2, pager.adapter!!.count)
        // The later modification time puts "newer" at index 0.
        assertEquals(newer.path, activity.imageItems[0].imageRealPath)
        // Waits until Glide has loaded the first page into its PhotoView.
        waitUntil { (pager.getChildAt(0) as ImageView).drawable != null }
        // Moves to the second page, the older photo, before tapping Edit.
        pager.currentItem = 1
        activity.findViewById<View>(R.id.tv_gallery_edit).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditActivity::class.java.name, started.intent.component!!.className)
        // The extra carries the photo on the current page, not the first one.
        assertEquals(older.path, started.intent.getParcelableExtra<GalleryActivity.ImageItem>("ImageItem")!!.imageRealPath)

        // Makes the older photo the newest, as a write by the editor would.
        older.setLastModified(3_000_000L)
        // The result goes back under the request code of the started intent, so onActivityResult
        // reloads.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(older.path, activity.imageItems[0].imageRealPath)
        // After the reload the pager follows the path to the file's new index, 0.
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun emptyGalleryShowsNothingAndEditDoesNothing() {
        // With the folder gone, listFiles returns null and the gallery must still open.
        folder.deleteRecursively()
        val activity = gallery().get()
        assertEquals(0, activity.pager().adapter!!.count)
        activity.findViewById<View>(R.id.tv_gallery_edit).performClick()
        // No activity is started, because the click does nothing on an empty list.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun editorOpensTheImage() {
        val activity = editor(newer).get()
        // 40 is writeJpeg's default width.
        assertEquals(40, activity.rawBitmap!!.width)
        assertNotNull(activity.findViewById<ImageView>(R.id.photo_tht_view_edit).drawable)
    }

    @Test
    fun editorFilterStripRendersThumbnailsAndTapAppliesTheFilter() {
        val activity = editor(newer).get()
        // Every strip entry must have its thumbnail before a filter is tapped.
        waitUntil { activity.mFilterList.all { it.filterBitmap != null } }
        activity.pickFilter(2)
        // The filter button stays selected while the chooser is open.
        assertTrue(activity.findViewById<View>(R.id.imv_filter_gtt_edit_gtt).isSelected)
        val strip = activity.findViewById<View>(R.id.rv_filter_edit_tht)
        // The strip's tag must hold its height.
        assertEquals(strip.tag, strip.height)
        assertEquals(2, activity.mFilterIndex)
        // Filtering keeps the 40x30 size of the source.
        assertEquals(40 to 30, activity.filteredBitmap!!.width to activity.filteredBitmap!!.height)
        val shown = activity.filteredBitmap!!
        activity.findViewById<RecyclerView>(R.id.rv_filter_edit_tht).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // Taps another filter without waiting, then polls for up to 10 s until the shown bitmap is
        // replaced.
        repeat(1000) { if (activity.filteredBitmap === shown) Thread.sleep(10) }
        // The replaced bitmap must not be recycled.
        assertFalse(shown.isRecycled)
        activity.pickFilter(0)
        // Filter 0 must still give a bitmap of its own, not rawBitmap itself.
        assertFalse(activity.filteredBitmap === activity.rawBitmap)
    }

    @Test
    fun cropGoesToUCropAndItsResultReplacesTheImage() {
        val activity = editor(newer).get()
        activity.findViewById<View>(R.id.imv_gtt_crop_edit).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, started.intent.component!!.className)
        val output = started.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The crop output goes to Pictures/cropTemp.
        assertEquals(File(pictures, "cropTemp").path, output.path)

        // Writes a 20x20 image where the crop screen would have written its result.
        AppHost.writeJpeg(File(output.path!!), 20, 20)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        // The editor reloads from the crop output, so the filtered bitmap takes on the new width.
        waitUntil { activity.filteredBitmap?.width == 20 }
        assertEquals(20, activity.rawBitmap!!.width)
    }

    @Test
    fun doneWritesTheFilteredImageOverTheFile() {
        val activity = editor(newer).get()
        activity.pickFilter(2)
        activity.findViewById<View>(R.id.tv_done_gtt_edit).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The first four bytes of a PNG signature: 0x89 then "PNG".
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        assertArrayEquals(png, newer.readBytes().copyOf(4))
        // The file is now a PNG and keeps the source's 40 px width.
        assertEquals(40, BitmapFactory.decodeFile(newer.path).width)
    }

    @Test
    fun cancelLeavesTheFileDoneWithoutFilterKeepsThePhotoAndAWriteErrorShowsAToast() {
        // A copy of the file's bytes, to compare after cancel.
        val before = newer.readBytes()
        val activity = editor(newer).get()
        activity.findViewById<View>(R.id.tv_gtt_cancel_edit).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Cancel leaves the file byte for byte as it was.
        assertArrayEquals(before, newer.readBytes())

        val unchanged = editor(older).get()
        unchanged.findViewById<View>(R.id.tv_done_gtt_edit).performClick()
        waitUntil { unchanged.isFinishing }
        // Done with no filter chosen still leaves a decodable 40 px image.
        assertEquals(40, BitmapFactory.decodeFile(older.path).width)

        // The real path is a folder, so the write fails.
        val unwritable = editor(newer, folder.path).get()
        unwritable.pickFilter(2)
        unwritable.findViewById<View>(R.id.tv_done_gtt_edit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Error occurs") == true }
        // On a failed write the editor shows the error toast and stays open.
        assertFalse(unwritable.isFinishing)
    }
}
