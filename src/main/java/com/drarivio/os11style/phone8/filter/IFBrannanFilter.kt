package com.drarivio.os11style.phone8.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

/**
 * High contrast, muted colours with a yellow-green cast.
 */
class IFBrannanFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageContrastFilter(1.4f),
        GPUImageSaturationFilter(0.7f),
        GPUImageRGBFilter(1.05f, 1.05f, 0.85f)
))
