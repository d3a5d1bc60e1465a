package com.drarivio.os11style.phone8.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter

/**
 * Faded, bright pink-and-cream tones.
 */
class IFNashvilleFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageBrightnessFilter(0.08f),
        GPUImageContrastFilter(0.85f),
        GPUImageRGBFilter(1.1f, 0.95f, 1.0f)
))
