package com.drarivio.os11style.phone8.filter

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * Saturated, contrasty colours with a heavy vignette.
 */
class IFLomoFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageSaturationFilter(1.5f),
        GPUImageContrastFilter(1.35f),
        GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.25f, 0.7f)
))
