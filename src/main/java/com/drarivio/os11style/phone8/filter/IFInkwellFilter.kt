package com.drarivio.os11style.phone8.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter

/**
 * Black and white with added contrast.
 */
class IFInkwellFilter(context: Context) : GPUImageFilterGroup(listOf(
        GPUImageGrayscaleFilter(),
        GPUImageContrastFilter(1.2f)
))
