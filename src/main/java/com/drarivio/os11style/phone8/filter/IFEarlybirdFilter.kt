package com.drarivio.os11style.phone8.filter

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * Warm, faded sepia tones with a dark vignette.
 */
class IFEarlybirdFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageSaturationFilter(0.6f),
        GPUImageRGBFilter(1.12f, 0.98f, 0.78f),
        GPUImageContrastFilter(0.9f),
        GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.2f, 0.12f, 0.05f), 0.3f, 0.8f)
))
