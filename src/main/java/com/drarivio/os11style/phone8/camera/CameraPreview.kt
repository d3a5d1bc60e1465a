/*
 * A GLTextureView subclass with no behaviour of its own; both constructors just pass their
 * arguments to the GPUImage base view.
 */
package com.drarivio.os11style.phone8.camera

import android.content.Context
import android.util.AttributeSet

import jp.co.cyberagent.android.gpuimage.GLTextureView

class CameraPreview : GLTextureView {
    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

}
