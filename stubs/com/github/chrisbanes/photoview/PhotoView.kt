// Bridge for com.github.chrisbanes.photoview.PhotoView (2.x, not served): hands on to the served
// zoomable image view uk.co.senab.photoview.PhotoView (com.github.chrisbanes.photoview:library:1.2.4).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    uk.co.senab.photoview.PhotoView(context, attrs, defStyle)
