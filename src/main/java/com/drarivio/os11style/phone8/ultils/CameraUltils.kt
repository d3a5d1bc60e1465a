/*
 * Picks a preview size and a picture size from the camera parameters that share an aspect ratio,
 * so the preview and the saved photo have the same shape.
 */
package com.drarivio.os11style.phone8.ultils

import android.hardware.Camera

object CameraUltils {

    class ValidSize(val previewSize: Camera.Size, val pictureSize: Camera.Size)

    /**
     * Takes the largest picture size that some preview size shares its aspect ratio with, and the
     * largest such preview size. When no ratio is shared, the largest of each is taken.
     */
    fun determinSize(parameters: Camera.Parameters): ValidSize {
        /**
         * Both lists are sorted by pixel area, largest first, so the first match found is the
         * largest.
         */
        val previewSizes = parameters.supportedPreviewSizes.sortedByDescending { it.width * it.height }
        val pictureSizes = parameters.supportedPictureSizes.sortedByDescending { it.width * it.height }
        for (pictureSize in pictureSizes) {
            val previewSize = previewSizes.firstOrNull { sameRatio(it, pictureSize) }
            if (previewSize != null) return ValidSize(previewSize, pictureSize)
        }
        /**
         * Both supported-size lists must be non-empty, or this index throws.
         */
        return ValidSize(previewSizes[0], pictureSizes[0])
    }

    private fun sameRatio(a: Camera.Size, b: Camera.Size): Boolean {
        // A tolerance of 0.01: 1920x1080 and 1280x720 match at about 1.778, while 4:3 (1.333)
        // never matches 16:9.
        return Math.abs(a.width.toFloat() / a.height - b.width.toFloat() / b.height) < 0.01f
    }
}
