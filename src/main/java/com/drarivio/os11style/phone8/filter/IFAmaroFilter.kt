package com.drarivio.os11style.phone8.filter

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * Brightened, slightly faded and warm, with a soft vignette.
 */
class IFAmaroFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageBrightnessFilter(0.06f),
        GPUImageContrastFilter(0.9f),
        GPUImageRGBFilter(1.08f, 1.0f, 0.92f),
        GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.1f, 0.05f, 0.0f), 0.4f, 0.9f)
))
