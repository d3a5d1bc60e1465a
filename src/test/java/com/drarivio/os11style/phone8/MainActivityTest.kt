/*
 * Drives the camera screen under Robolectric and checks what the user would see. It covers the
 * start-up checks for a camera and permissions, the camera parameters chosen, mode changes by
 * label and swipe, and the capture, timer, flash, recording, filter, focus and zoom features,
 * ending with the pause and back paths. Each test starts the screen with startMain, then acts
 * through view clicks or synthetic touch events sent to the FocusView. After each action it calls
 * settle before asserting on views, the shadow Camera or files in the shared photo folder. The
 * private helpers bundle an action with its settle, so no assertion runs before the work that
 * action posted.
 */
package com.drarivio.os11style.phone8

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.media.MediaActionSound
import android.os.Environment
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.camera.panorama.PanoramaActivity
import com.drarivio.os11style.phone8.AppHost.Companion.app
import com.drarivio.os11style.phone8.AppHost.Companion.settle
import com.drarivio.os11style.phone8.AppHost.Companion.startMain
import com.drarivio.os11style.phone8.AppHost.Companion.waitUntil
import com.drarivio.os11style.phone8.activity.GalleryActivity
import com.drarivio.os11style.phone8.activity.MainActivity
import com.drarivio.os11style.phone8.custom.FocusView
import com.drarivio.os11style.phone8.enum_.CameraMode
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaActionSound
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Folder where captured photos and videos are expected to appear. The tests that call single()
     * on its listing fail if it holds more than one file, so they rely on it starting empty.
     */
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.CAMERA_DIR)

    @Before
    fun setUp() = AppHost.setUpPhone()

    /**
     * Clicks the view and then settles, so that posted work and animations triggered by the click
     * have run before the caller asserts.
     */
    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        settle(this)
    }

    /**
     * Throws through !! when no camera is open, so only use it in tests where the camera is
     * expected to be open.
     */
    private val MainActivity.camera: Camera get() = mCameraLoader.mCameraInstance!!

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Sends the points as one gesture, 15 ms apart: the first is ACTION_DOWN, the last ACTION_UP
     * and any between are ACTION_MOVE. Two equal points make a tap; four points along one row make
     * a swipe.
     */
    private fun MainActivity.touch(vararg points: Pair<Float, Float>) {
        val view = findViewById<FocusView>(R.id.focus_gttView)
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 15L, action, x, y, 0))
        }
        settle(this)
    }

    /**
     * Builds a two-finger gesture centred on the FocusView whose finger distance goes from
     * fromSpan to toSpan. It is one finger down, a second finger down, ten interpolated moves,
     * then each finger lifted in turn, with events 20 ms apart.
     */
    private fun MainActivity.pinch(fromSpan: Float, toSpan: Float) {
        val view = findViewById<FocusView>(R.id.focus_gttView)
        val start = SystemClock.uptimeMillis()
        val cx = view.width / 2f
        val cy = view.height / 2f
        fun event(i: Int, action: Int, span: Float, count: Int): MotionEvent {
            val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            // Pointer 0 sits at cx - span/2 and pointer 1 at cx + span/2, so the distance between
            // them equals span; for span 200 and cx 360 that gives x = 260 and 460.
            val coords = Array(count) { MotionEvent.PointerCoords().apply { x = cx + (it * 2 - 1) * span / 2; y = cy; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(start, start + i * 20L, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, fromSpan, 1))
        // The pointer index is packed into the action, so this ACTION_POINTER_DOWN belongs to
        // pointer 1, the second finger.
        view.dispatchTouchEvent(event(1, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), fromSpan, 2))
        // Moves the span in tenths: for 200 to 600 the first move has span 240 and the tenth has
        // span 600.
        for (step in 1..10) view.dispatchTouchEvent(event(1 + step, MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * step / 10, 2))
        view.dispatchTouchEvent(event(12, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), toSpan, 2))
        view.dispatchTouchEvent(event(13, MotionEvent.ACTION_UP, toSpan, 1))
        settle(this)
    }

    /**
     * Drags from x 600 to x 100 along y 600 in four points, 45 ms in all.
     */
    private fun swipeLeft(activity: MainActivity) = activity.touch(600f to 600f, 400f to 600f, 200f to 600f, 100f to 600f)

    /**
     * Drags from x 100 to x 600 along y 600, the mirror of swipeLeft.
     */
    private fun swipeRight(activity: MainActivity) = activity.touch(100f to 600f, 300f to 600f, 500f to 600f, 600f to 600f)

    @Test
    fun startWithoutCameraShowsDialogWhoseOkFinishes() {
        // Reports the device as having no camera before the screen starts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        val activity = startMain().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This device has no camera", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(activity)
        assertTrue(activity.isFinishing)
        assertNull(activity.mCameraLoader.mCameraInstance)
    }

    @Test
    fun startWithoutPermissionAsksAndSetsPreviewUpHalfASecondAfterTheGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = startMain().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Both permissions are requested together, CAMERA first.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertNull(activity.mCameraLoader.mCameraInstance)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Delivers the grant result by calling the callback directly with both permissions
        // granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // At 300 ms after the grant the camera is still closed, and by 600 ms it is open. This
        // brackets the half-second delay named by the test.
        settle(activity, Duration.ofMillis(300))
        assertNull(activity.mCameraLoader.mCameraInstance)
        settle(activity, Duration.ofMillis(300))
        assertNotNull(activity.mCameraLoader.mCameraInstance)
    }

    @Test
    fun startWithPermissionOpensBackCameraAndSizesPreview() {
        val activity = startMain().get()
        val params = activity.camera.parameters
        // Camera id 0 is the one expected at start.
        assertEquals(0, activity.mCameraLoader.mCurrentCameraId)
        assertEquals("640x480", "${params.previewSize.width}x${params.previewSize.height}")
        // The chosen preview size is 640x480 and the picture size is 800x600; the photo tests
        // below depend on these values.
        assertEquals("800x600", "${params.pictureSize.width}x${params.pictureSize.height}")
        assertEquals(Camera.Parameters.WHITE_BALANCE_TWILIGHT, params.whiteBalance)
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, params.focusMode)
        val preview = activity.findViewById<View>(R.id.cameraPreview_gtt).layoutParams
        // The preview view is laid out 720 wide by 960 tall.
        assertEquals(720, preview.width)
        assertEquals(960, preview.height)
    }

    @Test
    fun switchCameraReleasesAndOpensTheNextOne() {
        val activity = startMain().get()
        val back = activity.camera
        activity.click(R.id.imv_switch_camera_gtt)
        // The old instance must be released before the next camera opens. A second switch returns
        // to id 0.
        assertTrue(shadowOf(back).isReleased)
        assertEquals(1, activity.mCameraLoader.mCurrentCameraId)
        assertFalse(shadowOf(activity.camera).isReleased)
        activity.click(R.id.imv_switch_camera_gtt)
        assertEquals(0, activity.mCameraLoader.mCurrentCameraId)
    }

    @Test
    fun modeLabelsAndSwipesChangeMode() {
        val activity = startMain().get()
        activity.click(R.id.tv_video)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fl_top_video_gtt).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_top_gtt_photo).visibility)
        // In video mode the mode-label row is shifted 360 px to the right.
        assertEquals(360f, activity.findViewById<View>(R.id.ll_camera_mode_container).translationX)

        // From video, each left swipe moves one mode further: photo, then portrait. Two right
        // swipes go back to video.
        swipeLeft(activity)
        assertEquals(CameraMode.PHOTO_MODE, activity.cameraMode)
        swipeLeft(activity)
        assertEquals(CameraMode.PORTRAIT_MODE, activity.cameraMode)
        swipeRight(activity)
        swipeRight(activity)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)
        // A further right swipe from video leaves the mode unchanged, so video is the end of the
        // list in that direction.
        swipeRight(activity)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)
    }

    @Test
    fun squareModeGrowsBothBarsToLeaveASquare() {
        val activity = startMain().get()
        activity.click(R.id.tv_square)
        val remain = activity.findViewById<View>(R.id.fl_rootview_container).height -
                activity.findViewById<View>(R.id.fl_top_container_gtt).height -
                activity.findViewById<View>(R.id.ll__gtt_edit_container).height
        // Each bar takes half of the height left after a square as tall as the 720-wide preview.
        // The height left is the root height minus the top and bottom containers.
        val bar = (remain - 720) / 2
        assertEquals(bar, activity.findViewById<View>(R.id.square_gtt_top_view).height)
        assertEquals(bar, activity.findViewById<View>(R.id.square_bottom_view).height)
        activity.click(R.id.tv_photo)
        // Leaving square mode collapses the bars again.
        assertEquals(0, activity.findViewById<View>(R.id.square_bottom_view).height)
    }

    @Test
    fun portraitZoomsToMiddleAndLeavingRestoresZoomAndIgnoresPinch() {
        val activity = startMain().get()
        // Sets a known zoom first, so the test can check that portrait mode saves it and restores
        // it on leaving.
        activity.camera.parameters = activity.camera.parameters.apply { zoom = 3 }
        activity.click(R.id.tv_portrait)
        assertEquals(5, activity.camera.parameters.zoom)
        // A pinch in portrait mode must leave the zoom at 5.
        activity.pinch(200f, 600f)
        assertEquals(5, activity.camera.parameters.zoom)
        activity.click(R.id.tv_photo)
        assertEquals(3, activity.camera.parameters.zoom)
    }

    @Test
    fun modeChangesAreRefusedWhileFilterStripIsOpenRecordingOrCountingDown() {
        val activity = startMain().get()
        // Opens the filter strip; while it is open, both the video label and the swipe must be
        // refused.
        activity.click(R.id.imv_filter_gtt_edit_gtt)
        activity.click(R.id.tv_video)
        swipeLeft(activity)
        assertEquals(CameraMode.PHOTO_MODE, activity.cameraMode)
        // Closes the strip again before the next refusal case.
        activity.click(R.id.imv_filter_gtt_edit_gtt)

        // Sets the timer option so that the shutter starts a countdown instead of shooting at
        // once.
        activity.timerIndex = 2
        activity.click(R.id.imv_shot_gtt)
        activity.click(R.id.tv_square)
        swipeRight(activity)
        assertEquals(CameraMode.PHOTO_MODE, activity.cameraMode)
        // Tapping the shutter again cancels the countdown, so the next case starts idle.
        activity.click(R.id.imv_shot_gtt)

        activity.click(R.id.tv_video)
        // Starts recording in video mode; both the photo label and the swipe must then be refused.
        activity.click(R.id.imv_shot_gtt)
        activity.click(R.id.tv_photo)
        swipeLeft(activity)
        assertEquals(CameraMode.VIDEO_MODE, activity.cameraMode)
    }

    @Test
    fun panoramaStartsAfterBarsCollapseAndComingBackReturnsToPreviousMode() {
        val controller = startMain()
        val activity = controller.get()
        activity.click(R.id.tv_square)
        // Clicked without settling, because the test checks that nothing has been launched until
        // the bars finish collapsing.
        activity.findViewById<View>(R.id.tv_panorama).performClick()
        assertNull(shadowOf(activity).peekNextStartedActivity())
        settle(activity)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PanoramaActivity::class.java.name, started.intent.component!!.className)

        // The activity is stopped, given a cancelled result and restarted, the order a real return
        // from the panorama screen would follow.
        controller.pause().stop()
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null)
        controller.restart().resume()
        settle(activity)
        // Returning must restore the mode that was active before panorama, here square, and reopen
        // the camera.
        assertEquals(CameraMode.SQUARE_MODE, activity.cameraMode)
        assertNotNull(activity.mCameraLoader.mCameraInstance)
    }

    @Test
    fun shutterTakesRotatedFilteredPhotoAndShowsItsThumbnail() {
        val activity = startMain().get()
        // Filter index 2 is set directly, so the capture runs through a filter.
        activity.mFilterIndex = 2
        activity.click(R.id.imv_shot_gtt)
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
        // Polls until a non-empty file named IMG_ with an eight-digit and a six-digit group
        // appears, since the file is written in the background.
        waitUntil { folder.listFiles().orEmpty().any { it.name.matches(Regex("IMG_\\d{8}_\\d{6}\\.jpg")) && it.length() > 0 } }
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(folder.listFiles()!!.single().path, options)
        // The 800x600 picture size comes out as 600x800, so the saved photo is rotated a quarter
        // turn.
        assertEquals(600 to 800, options.outWidth to options.outHeight)
        assertNotNull(activity.findViewById<ImageView>(R.id.imv_gallery_gtt_gtt).drawable)
        // After saving, capture mode ends, the preview runs again and the gallery thumbnail shows
        // the new photo.
        assertFalse(activity.isCapturing)
        assertTrue(shadowOf(activity.camera).isPreviewing)
    }

    @Test
    fun squareModePhotoKeepsTheCentredSquare() {
        val activity = startMain().get()
        activity.click(R.id.tv_square)
        activity.click(R.id.imv_shot_gtt)
        waitUntil { folder.listFiles().orEmpty().any { it.length() > 0 } }
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(folder.listFiles()!!.single().path, options)
        // In square mode the 600x800 rotated photo is cut to its 600x600 centre.
        assertEquals(600 to 600, options.outWidth to options.outHeight)
    }

    @Test
    fun timerCountsDownAndShootsAtZeroAndATapCancelsIt() {
        val activity = startMain().get()
        // Opens the timer selector, picks an option, taps the shutter without settling and then
        // runs 750 ms of the countdown.
        fun countdown(option: Int) {
            activity.click(R.id.imv_gtt_timer_selector)
            activity.click(option)
            activity.findViewById<View>(R.id.imv_shot_gtt).performClick()
            settle(activity, Duration.ofMillis(750))
        }
        countdown(R.id.tv_option2)
        assertEquals("3s", activity.text(R.id.tv_timer_selected))
        // The 3 s option shows 2 after 750 ms and has not yet played the shutter sound.
        assertEquals("2", activity.text(R.id.tv_countdown_gtt))
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
        // Two more seconds bring the count to zero, and the shot fires exactly once.
        settle(activity, Duration.ofSeconds(2))
        assertEquals(0, activity.timeLeftToCapture)
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))

        countdown(R.id.tv_option3)
        // The 10 s option, after 750 ms, leaves 9 seconds to go.
        assertEquals(9, activity.timeLeftToCapture)
        settle(activity, Duration.ofMillis(500))
        // A shutter tap mid-countdown cancels it. Four more seconds pass without a second shutter
        // sound, so the play count stays at 1.
        activity.click(R.id.imv_shot_gtt)
        settle(activity, Duration.ofSeconds(4))
        assertEquals(0, activity.timeLeftToCapture)
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
    }

    @Test
    fun flashOptionsSetTheCameraFlashMode() {
        val activity = startMain().get()
        activity.click(R.id.imv_default_gtt_flash)
        // The first click opens the option view, showing the three flash labels in this order.
        assertEquals(listOf("Auto", "On", "Off"), listOf(R.id.tv_option1, R.id.tv_option2, R.id.tv_option3).map { activity.text(it) })
        // A second click closes the option view, so each loop pass reopens it before picking an
        // option.
        activity.click(R.id.imv_default_gtt_flash)
        for ((option, mode) in listOf(R.id.tv_option2 to Camera.Parameters.FLASH_MODE_ON,
                R.id.tv_option3 to Camera.Parameters.FLASH_MODE_OFF, R.id.tv_option1 to Camera.Parameters.FLASH_MODE_AUTO)) {
            activity.click(R.id.imv_default_gtt_flash)
            activity.click(option)
            assertEquals(mode, activity.camera.parameters.flashMode)
            // Picking an option sets the flash mode and hides the option view.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.option_view).visibility)
        }
    }

    @Test
    fun videoFlashOptionTwoLightsTheTorchAndLeavingVideoTurnsItOff() {
        val activity = startMain().get()
        activity.click(R.id.tv_video)
        activity.click(R.id.ic_gtt_flash_video)
        // In video mode, option two turns on the torch rather than a flash mode, and leaving video
        // mode switches it off.
        activity.click(R.id.tv_option2)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.parameters.flashMode)
        activity.click(R.id.tv_photo)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.parameters.flashMode)
    }

    @Test
    fun recordingTicksAndStopScansTheVideoFile() {
        val activity = startMain().get()
        activity.click(R.id.tv_video)
        // The click is not settled, so isRecording is read right after the tap.
        activity.findViewById<View>(R.id.imv_shot_gtt).performClick()
        assertTrue(activity.isRecording)
        settle(activity, Duration.ofMillis(1500))
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING))
        // After 1.5 s of simulated time the timer label reads 00:00:02, the value this test
        // expects.
        assertEquals("00:00:02", activity.text(R.id.tv_record_time_gtt))
        activity.click(R.id.imv_shot_gtt)
        assertFalse(activity.isRecording)
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING))
        // Stopping must send exactly one media scan broadcast, for a VID_ file with the .mp4
        // extension inside the camera folder.
        val scan = shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertTrue(scan.data!!.path!!.matches(Regex(".*/${MainActivity.CAMERA_DIR}/VID_\\d{8}_\\d{6}\\.mp4")))
        // Stopping resets the timer label to zero.
        assertEquals("00:00:00", activity.text(R.id.tv_record_time_gtt))
    }

    @Test
    fun recordingWithoutMicrophonePermissionOnlyAsksForItAndWithoutAFolderDoesNotStart() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = startMain().get()
        activity.click(R.id.tv_video)
        activity.click(R.id.imv_shot_gtt)
        // With the microphone denied, the shutter only requests RECORD_AUDIO and does not start
        // recording.
        assertFalse(activity.isRecording)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Replaces the folder with a symbolic link whose target lies under a plain file. The
        // folder then cannot be created or written, and recording must still not start.
        folder.deleteRecursively()
        File(folder.parentFile, "file").writeText("")
        Files.createSymbolicLink(folder.toPath(), File(folder.parentFile, "file/folder").toPath())
        activity.click(R.id.imv_shot_gtt)
        assertFalse(activity.isRecording)
    }

    @Test
    fun filterStripRendersThumbnailsAndTapSetsTheFilter() {
        val activity = startMain().get()
        // Waits until every filter has its thumbnail bitmap before the strip is opened.
        waitUntil { activity.mFilterList.all { it.filterBitmap != null } }
        activity.click(R.id.imv_filter_gtt_edit_gtt)
        val strip = activity.findViewById<RecyclerView>(R.id.rv_filter_edit_tht)
        // The open strip's height equals the value kept in its tag, and the mode labels are hidden
        // while it is open.
        assertEquals(strip.tag, strip.height)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ll_camera_mode_container).visibility)
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        settle(activity)
        assertEquals(2, activity.mFilterIndex)
        // Reads the private filter field of GPUImage by reflection; item 2 must have applied a
        // grayscale filter.
        assertTrue(ReflectionHelpers.getField<Any>(activity.mGPUImage, "filter") is GPUImageGrayscaleFilter)
        // Reads the visibility of the selection border on the strip item at the given position;
        // only the selected item shows it.
        fun border(position: Int) = strip.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.imv_filter_border_cour).visibility
        assertEquals(View.VISIBLE, border(2))
        assertEquals(View.GONE, border(0))
        activity.click(R.id.imv_filter_gtt_edit_gtt)
        // Closing the strip collapses it to zero height and shows the mode labels again.
        assertEquals(0, strip.height)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_camera_mode_container).visibility)

        activity.click(R.id.tv_video)
        activity.click(R.id.imv_filter_gtt_edit_gtt)
        strip.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        activity.click(R.id.imv_shot_gtt)
        // With a filter chosen in video mode, starting a recording puts the movie writer last in a
        // filter group.
        val group = ReflectionHelpers.getField<GPUImageFilterGroup>(activity.mGPUImage, "filter")
        assertTrue(group.filters.last() === activity.mMovieWriter)
    }

    @Test
    fun gridButtonTogglesTheGrid() {
        val activity = startMain().get()
        val focusView = activity.findViewById<FocusView>(R.id.focus_gttView)
        activity.click(R.id.imv_default_gtt_grid)
        // The first click turns the grid on and marks the button selected; the second click turns
        // it off.
        assertTrue(focusView.getShouldDrawGridView())
        assertTrue(activity.findViewById<View>(R.id.imv_default_gtt_grid).isSelected)
        activity.click(R.id.imv_default_gtt_grid)
        assertFalse(focusView.getShouldDrawGridView())
    }

    @Test
    fun tapFocusesThereAndTheCallbackClearsTheIndicator() {
        val activity = startMain().get()
        // A tap at the centre of a 720-wide view: DOWN and UP at the same point.
        activity.touch(360f to 640f, 360f to 640f)
        val focusView = activity.findViewById<FocusView>(R.id.focus_gttView)
        val rect = focusView.getCurrentFocusRect()!!
        assertEquals(360 to 640, rect.centerX() to rect.centerY())
        val params = activity.camera.parameters
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.focusMode)
        assertEquals(1, params.focusAreas.size)
        val previewHeight = activity.findViewById<View>(R.id.cameraPreview_gtt).height
        // Focus areas use the Camera.Area -1000..1000 space. x 360 is the view centre, so the
        // expected x is 0. For a preview 960 tall, as its layout params set, y 640 gives
        // 640*2000/960 - 1000 = 333.
        assertEquals(0 to 640 * 2000 / previewHeight - 1000, params.focusAreas[0].rect.centerX() to params.focusAreas[0].rect.centerY())
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus())

        // Completing the auto-focus clears the focus rectangle and returns to continuous-picture
        // focus.
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera)
        settle(activity)
        assertNull(focusView.getCurrentFocusRect())
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, activity.camera.parameters.focusMode)
    }

    @Test
    fun pinchZoomsWithinTheCameraRange() {
        val activity = startMain().get()
        // A moderate pinch lands between the limits. A pinch from 100 to 700 reaches the top at
        // 10.
        activity.pinch(200f, 400f)
        val zoomed = activity.camera.parameters.zoom
        assertTrue(zoomed in 1..9)
        activity.pinch(100f, 700f)
        assertEquals(10, activity.camera.parameters.zoom)
        // Two strong pinches inward step down through the middle range to 0, which shows the zoom
        // never goes below 0.
        activity.pinch(1000f, 100f)
        assertTrue(activity.camera.parameters.zoom in 1..9)
        activity.pinch(1000f, 100f)
        assertEquals(0, activity.camera.parameters.zoom)
    }

    @Test
    fun thumbnailShowsLatestPhotoOnResumeAndOpensGallery() {
        val controller = startMain()
        val activity = controller.get()
        val thumbnail = activity.findViewById<ImageView>(R.id.imv_gallery_gtt_gtt)
        // No thumbnail is shown while the folder holds no photo.
        assertNull(thumbnail.drawable)
        folder.mkdirs()
        AppHost.writeJpeg(File(folder, "IMG_20260101_000000.jpg"))
        // Pausing and resuming makes the screen pick up the photo written while it was open.
        controller.pause().resume()
        waitUntil { thumbnail.drawable != null }
        activity.click(R.id.imv_gallery_gtt_gtt)
        assertEquals(GalleryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backClosesTheScreenAndPauseReleasesCameraAndEndsRecording() {
        val controller = startMain()
        val activity = controller.get()
        activity.click(R.id.tv_video)
        activity.click(R.id.imv_shot_gtt)
        val camera = activity.camera
        controller.pause()
        // Pausing must release the camera and end the recording; resuming opens a fresh instance.
        assertTrue(shadowOf(camera).isReleased)
        assertFalse(activity.isRecording)
        controller.resume()
        settle(activity)
        assertFalse(shadowOf(activity.camera).isReleased)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
