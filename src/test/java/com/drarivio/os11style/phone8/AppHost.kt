/*
 * setUpPhone must run before any activity is built, because the activity reads the camera feature,
 * the cameras and the GL version as it is created; the other tests call it in their own setup.
 * settle drives the camera handler thread's looper and the main looper in 16 ms steps for a span
 * of looper time. waitUntil polls a condition while idling the main looper, for results that other
 * threads post back. writeJpeg writes plain test images.
 */
package com.drarivio.os11style.phone8

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import com.bumptech.glide.Glide
import com.drarivio.os11style.phone8.activity.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's host (README: the start). Sets Robolectric up as a phone: a camera feature, a back
 * and a front camera, the permissions granted and OpenGL ES 2; starts MainActivity, lets it
 * settle and writes target/main-screen.png. The tests use the same setup.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    /**
     * JUnit runs this before each test, so every test starts from a fresh phone setup.
     */
    @Before
    fun setUp() = setUpPhone()

    @Test
    fun start() {
        // setup() takes the activity through create, start and resume; startMain then lets it
        // settle.
        val activity = startMain().get()
        val view = activity.window.decorView
        // Needs a laid-out window; a zero width or height would make createBitmap throw.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        // The path is relative to the working directory of the test run.
        File("target").mkdirs()
        FileOutputStream("target/main-screen.png").use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        val app: Application get() = RuntimeEnvironment.getApplication()

        fun setUpPhone() {
            // Resets Glide's singleton, so state left by one test does not carry into the next
            // application instance.
            ReflectionHelpers.callStaticMethod<Any>(Glide::class.java, "tearDown")
            // Frames follow the clock, as on a device, instead of running animations to their end.
            ShadowChoreographer.setPaused(true)
            // checkCameraHardware sees this feature and reports a camera.
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO)
            shadowOf(app.getSystemService(ActivityManager::class.java))
                    .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
            // Back camera with sensor orientation 90, front camera with 270, as
            // getCameraDisplayOrientation expects to find them.
            addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90)
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270)
        }

        private fun addCamera(id: Int, facing: Int, orientation: Int) {
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().also { it.facing = facing; it.orientation = orientation })
            // Parameters stay with the camera id, as a device reports them.
            val camera = Camera.open(id)
            // Eleven zoom ratios, one for each level from 0 to max-zoom 10.
            camera.parameters.apply {
                set("whitebalance-values", "auto,twilight")
                set("zoom-supported", "true")
                set("max-zoom", "10")
                set("zoom-ratios", "100,120,140,160,180,200,220,240,260,280,300")
                set("zoom", "0")
                set("flash-mode-values", "auto,on,off,torch")
                set("focus-mode-values", "auto,continuous-picture")
                set("max-num-metering-areas", "1")
                set("max-num-focus-areas", "1")
            }
            // Released so the activity can open the same camera.
            camera.release()
        }

        fun startMain(): ActivityController<MainActivity> =
                Robolectric.buildActivity(MainActivity::class.java).setup().also { settle(it.get()) }

        /**
         * Defaults to 40x30, the size the editor tests check for.
         */
        fun writeJpeg(file: File, width: Int = 40, height: Int = 30): File {
            // The file must have a parent folder; it is created when missing.
            file.parentFile!!.mkdirs()
            FileOutputStream(file).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return file
        }

        /** Runs the main looper, frame by frame, until the condition holds (other threads post to it); 10 s at most. */
        fun waitUntil(condition: () -> Boolean) {
            // Uses wall-clock time, not SystemClock, which the looper idling advances, so the 10 s
            // limit is real time.
            val end = System.currentTimeMillis() + 10000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                // A real sleep gives the background threads time to finish and post back.
                Thread.sleep(10)
            }
        }

        /** Runs the camera thread and the main looper, frame by frame, for the given time. */
        fun settle(activity: Activity?, time: Duration = Duration.ofSeconds(1)) {
            // uptimeMillis is the looper clock, which idleFor advances, so the default second
            // takes about 63 steps of 16 ms; do-while runs at least one step.
            val end = SystemClock.uptimeMillis() + time.toMillis()
            do {
                (activity as? MainActivity)?.mCameraLoader?.mCameraHandlerThread?.looper?.let { shadowOf(it).idle() }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            } while (SystemClock.uptimeMillis() < end)
        }
    }
}
