package com.drarivio.os11style.phone8.filter

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * Strong contrast and saturation, warm, with a vignette.
 */
class IFHefeFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageContrastFilter(1.3f),
        GPUImageSaturationFilter(1.3f),
        GPUImageRGBFilter(1.05f, 1.0f, 0.9f),
        GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.4f, 0.85f)
))
