/*
 * Every touch goes to scaleDetector first; once a pinch is seen, the rest of that gesture skips
 * gestureDetector, so a pinch never also counts as a tap or a swipe. Results go out through
 * swipeListener, and each pinch reads its starting zoom from the camera parameters held by
 * cameraLoader. The focus rect that is drawn comes only from onAutoFocusBegin and
 * onAutoFocusComplete, called from outside, not from the tap itself.
 */
package com.drarivio.os11style.phone8.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.drarivio.os11style.phone8.activity.MainActivity

/**
 * Lies over the camera preview. Turns a horizontal fling into a swipe, a tap into focus and
 * metering rects, and a pinch into a zoom level; draws the 3x3 grid and the focus indicator.
 */
class FocusView : View {

    interface SwipeListener {
        fun onSwipeLeft()

        fun onSwipeRight()

        fun onScale(zoomLevel: Int)

        fun onManualFocus(localFocusRect: Rect, localMeteringRect: Rect)
    }

    /**
     * While null, onScaleBegin refuses every pinch, so zoom gestures do nothing.
     */
    private var cameraLoader: MainActivity.CameraLoader? = null
    private var swipeListener: SwipeListener? = null
    private var shouldDrawGridView = false
    private var currentFocusRect: Rect? = null
    /**
     * scaleStartZoom, maxZoom and scale are reset in onScaleBegin and only hold for the current
     * pinch.
     */
    private var scaleStartZoom = 0
    private var maxZoom = 0
    private var scale = 1f
    /**
     * Set once a pinch starts and cleared on the next first touch down.
     */
    private var scaledInGesture = false

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down keeps GestureDetector tracking, so it can later report the fling
        // or the tap.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            val dx = e2.x - e1.x
            // Rejects flings that are mostly vertical, and those shorter than a tenth of the
            // width: on a 1080 px view a 100 px fling is ignored, a 120 px one counts.
            if (Math.abs(dx) < Math.abs(e2.y - e1.y) || Math.abs(dx) < width / 10f) return false
            // A negative dx means the finger moved left.
            if (dx < 0) swipeListener?.onSwipeLeft() else swipeListener?.onSwipeRight()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // On a 1080x1920 view the focus square is 216 px and the metering square 324 px, both
            // centred on the tap.
            val focusSize = Math.min(width, height) / 5
            swipeListener?.onManualFocus(rectAround(e.x, e.y, focusSize), rectAround(e.x, e.y, focusSize * 3 / 2))
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            val params = cameraLoader?.mCameraInstance?.parameters
            // Returning false makes the detector skip this pinch, so onScale is never called
            // without a fresh start zoom.
            if (params == null || !params.isZoomSupported) return false
            scaleStartZoom = params.zoom
            maxZoom = params.maxZoom
            scale = 1f
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The factor is relative to the last event, so it is multiplied up to get the change
            // since the pinch began.
            scale *= detector.scaleFactor
            // A full doubling of the pinch adds maxZoom: from zoom 2 with maxZoom 10, scale 1.3
            // gives 5, and scale 2 gives 12, clamped to 10.
            val zoomLevel = Math.round(scaleStartZoom + (scale - 1f) * maxZoom).coerceIn(0, maxZoom)
            swipeListener?.onScale(zoomLevel)
            return true
        }
    })

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun setCameraLoader(cameraLoader: MainActivity.CameraLoader) {
        this.cameraLoader = cameraLoader
    }

    fun setSwipeListener(swipeListener: SwipeListener) {
        this.swipeListener = swipeListener
    }

    fun setShouldDrawGridView(shouldDrawGridView: Boolean) {
        this.shouldDrawGridView = shouldDrawGridView
        invalidate()
    }

    fun getShouldDrawGridView(): Boolean = shouldDrawGridView

    fun getCurrentFocusRect(): Rect? = currentFocusRect

    fun onAutoFocusBegin(rect: Rect) {
        currentFocusRect = rect
        invalidate()
    }

    fun onAutoFocusComplete() {
        currentFocusRect = null
        invalidate()
    }

    /** A square of the given size centred on (x, y), moved inside the view. */
    private fun rectAround(x: Float, y: Float, size: Int): Rect {
        // With width 1080 and size 216, a tap at x=50 gives -58, clamped to 0; one at x=1070 gives
        // 962, clamped to 864. The max(0) covers a view narrower than the square.
        val left = (x.toInt() - size / 2).coerceIn(0, Math.max(0, width - size))
        val top = (y.toInt() - size / 2).coerceIn(0, Math.max(0, height - size))
        // min keeps the right and bottom edges inside a view smaller than the square.
        return Rect(left, top, Math.min(left + size, width), Math.min(top + size, height))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A gesture that has pinched is no longer a tap or a swipe.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) scaledInGesture = false
        scaleDetector.onTouchEvent(event)
        if (scaleDetector.isInProgress) scaledInGesture = true
        if (!scaledInGesture) gestureDetector.onTouchEvent(event)
        // Consumes every event, so the moves and the up of each gesture keep arriving here.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shouldDrawGridView) {
            // Translucent white, so the grid lines do not hide the preview.
            paint.color = Color.argb(160, 255, 255, 255)
            for (i in 1..2) {
                // Two lines each way, at one third and two thirds of the view.
                canvas.drawLine(width * i / 3f, 0f, width * i / 3f, height.toFloat(), paint)
                canvas.drawLine(0f, height * i / 3f, width.toFloat(), height * i / 3f, paint)
            }
        }
        currentFocusRect?.let {
            paint.color = Color.parseColor("#ffd60a")
            canvas.drawRect(it, paint)
        }
    }
}
