package com.drarivio.os11style.phone8.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

/**
 * Bright and washed out with a yellow cast.
 */
class IFWaldenFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageBrightnessFilter(0.1f),
        GPUImageSaturationFilter(0.8f),
        GPUImageRGBFilter(1.05f, 1.05f, 0.8f)
))
