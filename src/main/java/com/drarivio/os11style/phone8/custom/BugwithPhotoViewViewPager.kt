/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class and
 * reports the event as not intercepted, so child views keep getting it.
 */
package com.drarivio.os11style.phone8.custom

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class BugwithPhotoViewViewPager:ViewPager{
    constructor(context: Context?):super(context){

    }

    constructor(context: Context?, attrs: AttributeSet?):super(context,attrs){

    }

    /**
     * Only IllegalArgumentException is caught; any other exception thrown by the base call still
     * propagates.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // an IllegalArgumentException from the pager means the event is not intercepted
        }
        return false
    }


}
