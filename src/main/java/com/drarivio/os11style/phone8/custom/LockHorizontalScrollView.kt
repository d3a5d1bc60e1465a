/*
 * A HorizontalScrollView that never intercepts touch events, so gestures that start on a child
 * always go to that child first.
 */
package com.drarivio.os11style.phone8.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class LockHorizontalScrollView:HorizontalScrollView{
    constructor(context: Context?) : super(context) {
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    /**
     * onTouchEvent is inherited, so touches that no child consumes still reach the base scrolling
     * logic.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    return false
    }
}
