/*
 * Robolectric shadow: when a test registers it, calls to GPUImage.getBitmapWithFilterApplied run
 * here instead and return a mutable ARGB_8888 copy, whatever config the input bitmap had.
 */
package com.drarivio.os11style.phone8

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Plain stand-in for the GPU, which the host lacks: GPUImage's off-screen render hands back an
 * unfiltered copy of its input. Every other GPUImage member runs as it is.
 */
@Implements(GPUImage::class)
class ShadowGPUImage {
    @Implementation
    fun getBitmapWithFilterApplied(bitmap: Bitmap, recycle: Boolean): Bitmap {
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // The input is recycled only after the copy is taken, so its pixels are still readable
        // while copying.
        if (recycle) bitmap.recycle()
        return copy
    }
}
