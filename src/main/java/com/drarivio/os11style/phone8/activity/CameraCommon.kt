/*
 * Shared camera helpers: option tables for flash and self-timer, a camera-feature check, a factory
 * that turns a filter index into a GPUImage filter, and readers for the saved photos.
 * getCapturedImages lists the folder again on every call, and getLatestImage takes the head of
 * that list. Callers that build a filter per GPUImage rely on getFilterFromFilterList returning a
 * new object on every call.
 */
package com.drarivio.os11style.phone8.activity

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Environment
import com.drarivio.os11style.phone8.filter.IFAmaroFilter
import com.drarivio.os11style.phone8.filter.IFBrannanFilter
import com.drarivio.os11style.phone8.filter.IFEarlybirdFilter
import com.drarivio.os11style.phone8.filter.IFHefeFilter
import com.drarivio.os11style.phone8.filter.IFInkwellFilter
import com.drarivio.os11style.phone8.filter.IFLomoFilter
import com.drarivio.os11style.phone8.filter.IFNashvilleFilter
import com.drarivio.os11style.phone8.filter.IFSierraFilter
import com.drarivio.os11style.phone8.filter.IFWaldenFilter
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter
import java.io.File

/** Flash option labels: 0 auto, 1 on, 2 off. */
val FLASH_TEXT = arrayOf("Auto", "On", "Off")

/** Self-timer delay in seconds for each timer index; 0 means no delay. */
val TIMER_LEFT = intArrayOf(0, 3, 10)

/**
 * Labels for the timer options, index for index with TIMER_LEFT.
 */
val TIMER_LEFT_TEXT = arrayOf("Off", "3s", "10s")

/**
 * True when the package manager reports the camera feature; it makes no attempt to open a camera.
 */
fun checkCameraHardware(context: Context): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
}

/**
 * A new filter for `index`, in the order of the activities' mFilterList, so that each GPUImage
 * gets an instance of its own.
 */
fun getFilterFromFilterList(context: Context, index: Int): GPUImageFilter {
    // Index 0, and any index outside 1..17 including negatives, falls to the plain GPUImageFilter,
    // which passes the image through unchanged.
    return when (index) {
        // A black vignette centred on the image; darkening starts at 0.3 and is full at 0.75 of
        // the distance from the centre.
        1 -> GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)
        2 -> GPUImageGrayscaleFilter()
        3 -> IFAmaroFilter(context)
        4 -> IFBrannanFilter(context)
        5 -> IFSierraFilter(context)
        6 -> IFEarlybirdFilter(context)
        7 -> IFHefeFilter(context)
        8 -> IFLomoFilter(context)
        9 -> IFNashvilleFilter(context)
        10 -> GPUImageColorInvertFilter()
        11 -> IFWaldenFilter(context)
        12 -> GPUImageSepiaFilter()
        13 -> GPUImageBulgeDistortionFilter()
        14 -> GPUImageToonFilter()
        15 -> GPUImageSketchFilter()
        16 -> GPUImageDilationFilter()
        17 -> IFInkwellFilter(context)
        else -> GPUImageFilter()
    }
}

/**
 * The photos saved in Pictures/MainActivity.CAMERA_DIR, newest first. The folder is read
 * directly, so a photo shows as soon as it is written.
 */
fun getCapturedImages(): List<File> {
    // The folder may not exist; listFiles then returns null, which orEmpty below turns into an
    // empty list.
    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.CAMERA_DIR)
    // Directories are skipped, and the extension is lowercased first, so "IMG.JPG" matches as well
    // as "img.jpg".
    val images = dir.listFiles { file -> file.isFile && file.extension.lowercase() in listOf("jpg", "jpeg", "png") }
    // Equal modification times are ordered by name, descending, so two photos saved within the
    // same clock tick keep a stable order.
    return images.orEmpty().sortedWith(compareByDescending<File> { it.lastModified() }.thenByDescending { it.name })
}

/** Path of the newest saved photo, or "" when there is none. */
fun getLatestImage(context: Context): String {
    // An empty or missing folder gives "", so callers must test for that string rather than for
    // null.
    return getCapturedImages().firstOrNull()?.absolutePath ?: ""
}
