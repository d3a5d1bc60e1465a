package com.drarivio.os11style.phone8.filter

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * Soft, faded and slightly warm, with a light vignette.
 */
class IFSierraFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageContrastFilter(0.8f),
        GPUImageSaturationFilter(0.8f),
        GPUImageRGBFilter(1.05f, 1.0f, 0.95f),
        GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.1f, 0.1f, 0.1f), 0.45f, 0.95f)
))
