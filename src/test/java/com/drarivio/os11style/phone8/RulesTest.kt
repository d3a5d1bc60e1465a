/*
 * Checks the rules used by the camera screen, one helper at a time, without starting it. These
 * cover time formatting, choice of preview and picture sizes, finding the newest photo, display
 * and device orientation, focus rectangles from FocusView taps, and ViewAnimator chains. Each test
 * feeds a helper fixed inputs and compares the exact result.
 */
package com.drarivio.os11style.phone8

import android.graphics.Rect
import android.hardware.Camera
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import com.drarivio.os11style.phone8.AppHost.Companion.app
import com.drarivio.os11style.phone8.AppHost.Companion.settle
import com.drarivio.os11style.phone8.activity.MainActivity
import com.drarivio.os11style.phone8.activity.getLatestImage
import com.drarivio.os11style.phone8.camera.CameraOrientationListener
import com.drarivio.os11style.phone8.custom.FocusView
import com.drarivio.os11style.phone8.gpuimage.CameraHelper
import com.drarivio.os11style.phone8.ultils.CameraUltils
import com.drarivio.os11style.phone8.ultils.Ultility
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = AppHost.setUpPhone()

    @Test
    fun recordingTimeIsHoursMinutesSeconds() {
        // 75 000 ms is 1 min 15 s; 3 723 000 ms is 3600 + 120 + 3 seconds, so 01:02:03.
        assertEquals("00:01:15", Ultility.getTimeInStr(75 * 1000))
        assertEquals("01:02:03", Ultility.getTimeInStr(3723 * 1000))
    }

    @Test
    fun sizesShareTheirAspectRatioOrFallBackToTheLargest() {
        val params = Camera.open(0).parameters
        // Sets the size lists in the flattened key/value form used by Camera.Parameters.
        params.set("preview-size-values", "1920x1080,1280x720,640x480")
        params.set("picture-size-values", "1600x1200,4000x3000,3840x2160")
        var sizes = CameraUltils.determinSize(params)
        // The largest picture, 4000x3000, is 4:3 like preview 640x480, so sizes are paired by
        // shared aspect ratio rather than by preview size.
        assertEquals(640 to 480, sizes.previewSize.width to sizes.previewSize.height)
        assertEquals(4000 to 3000, sizes.pictureSize.width to sizes.pictureSize.height)

        // The picture sizes here are square and no preview is, so the preview falls back to the
        // largest, 1920x1080, and the picture to the largest, 1000x1000.
        params.set("picture-size-values", "1000x1000,500x500")
        sizes = CameraUltils.determinSize(params)
        assertEquals(1920 to 1080, sizes.previewSize.width to sizes.previewSize.height)
        assertEquals(1000 to 1000, sizes.pictureSize.width to sizes.pictureSize.height)
    }

    @Test
    fun latestImageIsTheNewestPhotoOrEmpty() {
        // With no photo in the folder the result is an empty string.
        assertEquals("", getLatestImage(app))
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.CAMERA_DIR)
        // The choice is made by last-modified time, not by name: IMG_2 is newer than IMG_3. The
        // even newer mp4 is skipped because it is not a photo.
        val newest = AppHost.writeJpeg(File(folder, "IMG_2.jpg")).apply { setLastModified(3_000_000L) }
        AppHost.writeJpeg(File(folder, "IMG_3.jpg")).setLastModified(2_000_000L)
        File(folder, "VID_1.mp4").apply { writeBytes(byteArrayOf(0)) }.setLastModified(4_000_000L)
        assertEquals(newest.absolutePath, getLatestImage(app))
    }

    @Test
    fun displayOrientationMirrorsTheFrontCamera() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val helper = CameraHelper(activity)
        // With display rotation 0 both cameras give 90; at ROTATION_90 both give 0.
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0))
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 1))
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0))
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1))
    }

    @Test
    fun orientationIsRoundedToRightAnglesAndUnknownIsIgnored() {
        val listener = CameraOrientationListener(app)
        // 46 degrees rounds to the nearest right angle, 90.
        listener.onOrientationChanged(46)
        assertEquals(90, listener.getRememberedNormalOrientation())
        // An unknown orientation keeps the last remembered value.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN)
        assertEquals(90, listener.getRememberedNormalOrientation())
        // 340 rounds to 360, which wraps to 0.
        listener.onOrientationChanged(340)
        assertEquals(0, listener.getRememberedNormalOrientation())
    }

    @Test
    fun focusRectsStayInsideTheViewAndMeteringIsLarger() {
        val view = FocusView(app)
        view.layout(0, 0, 720, 1280)
        val rects = ArrayList<Rect>()
        var swipes = 0
        view.setSwipeListener(object : FocusView.SwipeListener {
            override fun onSwipeLeft() { swipes++ }
            override fun onSwipeRight() { swipes++ }
            override fun onScale(zoomLevel: Int) {}
            override fun onManualFocus(localFocusRect: Rect, localMeteringRect: Rect) { rects += listOf(localFocusRect, localMeteringRect) }
        })
        val t = SystemClock.uptimeMillis()
        // A tap at (5, 1275) lies in the bottom-left corner of a 720x1280 view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 1275f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5f, 1275f, 0))
        // The 144-wide focus rect and the 216-wide metering rect, 1.5 times larger, are moved
        // inside the view edges rather than centred on the tap.
        assertEquals(listOf(Rect(0, 1136, 144, 1280), Rect(0, 1064, 216, 1280)), rects)

        // A mostly vertical drag moves x by 120 while y moves by 1000.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 1100f).forEachIndexed { i, (action, y) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + i * 15L, action, 360f + i * 60, y, 0))
        }
        // That drag counts as neither a swipe nor a new focus tap.
        assertEquals(0, swipes)
        assertEquals(2, rects.size)
    }

    @Test
    fun animatorChainRunsStepsInOrderAndCancelStopsIt() {
        val view = View(app)
        val calls = ArrayList<String>()
        fun start(name: String) = object : AnimationListener.Start { override fun onStart() { calls += "start $name" } }
        fun stop(name: String) = object : AnimationListener.Stop { override fun onStop() { calls += "stop $name" } }
        ViewAnimator.animate(view).alpha(1f, 0f).duration(300).onStart(start("1")).onStop(stop("1"))
                .thenAnimate(view).alpha(0f, 1f).duration(300).onStart(start("2")).onStop(stop("2")).start()
        // The two 300 ms steps fit within 700 ms; each starts only after the previous one stops,
        // ending at alpha 1.
        settle(null, Duration.ofMillis(700))
        assertEquals(listOf("start 1", "stop 1", "start 2", "stop 2"), calls)
        assertEquals(1f, view.alpha)

        calls.clear()
        val chain = ViewAnimator.animate(view).alpha(1f, 0f).duration(300).onStop(stop("1"))
                .thenAnimate(view).alpha(0f, 1f).duration(300).onStop(stop("2")).start()
        settle(null, Duration.ofMillis(150))
        // Cancelling 150 ms into the first step stops the chain, and neither stop listener is
        // called.
        chain.cancel()
        settle(null, Duration.ofMillis(700))
        assertTrue(calls.isEmpty())
    }
}
