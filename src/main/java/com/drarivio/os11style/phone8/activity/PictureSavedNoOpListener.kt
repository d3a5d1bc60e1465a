/*
 * Ignores GPUImage's picture-saved callback, for saves whose resulting URI is not needed.
 */
package com.drarivio.os11style.phone8.activity

import android.net.Uri
import jp.co.cyberagent.android.gpuimage.GPUImage

object PictureSavedNoOpListener : GPUImage.OnPictureSavedListener{
    override fun onPictureSaved(uri: Uri?) {}
}
