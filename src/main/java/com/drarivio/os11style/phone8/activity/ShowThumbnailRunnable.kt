/*
 * Puts the filtered thumbnail into the gallery's rounded image view; because it touches a view, it
 * must run on the UI thread.
 */
package com.drarivio.os11style.phone8.activity

import android.graphics.Bitmap
import com.drarivio.os11style.phone8.R
import com.makeramen.roundedimageview.RoundedImageView

class ShowThumbnailRunnable(private val takePhoto: TakePhotoTask, private val filterThumbBmp: Bitmap) : Runnable{
    override fun run() {
        takePhoto.activity.findViewById<RoundedImageView>(R.id.imv_gallery_gtt_gtt).setImageBitmap(filterThumbBmp)
    }
}
