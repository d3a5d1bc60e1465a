/*
 * Runs a full-screen camera whose preview is drawn through a GPUImage filter on a texture view.
 * The user can switch among photo, video, square, portrait and panorama modes. onCreate builds the
 * filter list, wires every control to this activity's onClick and to the focus view's swipe
 * callbacks, and starts the preview through the inner CameraLoader, which posts camera work to its
 * own HandlerThread. changeCameraMode moves the mode strip, animates the square masks, swaps the
 * active filter, restores zoom, and stops or rebuilds the preview around panorama. The shutter
 * either runs a timer countdown into takePhoto or toggles recordVideo and stopRecording, which
 * chain a GPUImageMovieWriter after the chosen filter. The fields cameraMode, the flash and timer
 * indexes, isRecording and timeLeftToCapture are the shared state that updateUI redraws from, so
 * callers change them first and then call updateUI.
 */
package com.drarivio.os11style.phone8.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.android.camera.panorama.PanoramaActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.google.firebase.driver.Phoenix
import com.google.firebase.driver.RateDialog
import com.drarivio.os11style.phone8.R
import com.drarivio.os11style.phone8.camera.CameraOrientationListener
import com.drarivio.os11style.phone8.custom.FocusView
import com.drarivio.os11style.phone8.custom.OptionView
import com.drarivio.os11style.phone8.enum_.CameraMode
import com.drarivio.os11style.phone8.filter.IFAmaroFilter
import com.drarivio.os11style.phone8.filter.IFBrannanFilter
import com.drarivio.os11style.phone8.filter.IFEarlybirdFilter
import com.drarivio.os11style.phone8.filter.IFHefeFilter
import com.drarivio.os11style.phone8.filter.IFInkwellFilter
import com.drarivio.os11style.phone8.filter.IFLomoFilter
import com.drarivio.os11style.phone8.filter.IFNashvilleFilter
import com.drarivio.os11style.phone8.filter.IFSierraFilter
import com.drarivio.os11style.phone8.filter.IFWaldenFilter
import com.drarivio.os11style.phone8.gpuimage.CameraHelper
import com.drarivio.os11style.phone8.ultils.Ultility
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.doAsync

/**
 * One onClick serves every control registered in onCreate and dispatches on the view id. The
 * listeners are only registered when a camera is present, so on a device without one no control
 * reacts.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled once in onCreate. Its positions are the adapter positions and the values of
     * mFilterIndex, so reading it before onCreate throws, and reordering it changes which filter
     * each index selects.
     */
    lateinit var mFilterList: ArrayList<FilterEntity>
    /**
     * Shared by the camera-and-storage request in onCreate and the audio request in recordVideo,
     * so onRequestPermissionsResult tells the grants apart by permission name rather than by code.
     */
    private val PERMISSION_REQUEST_CODE = 7543
    /**
     * When PanoramaActivity returns under this code, onActivityResult refreshes the gallery
     * thumbnail whatever the result code is.
     */
    private val PANORAMA_REQUEST_CODE = 5463
    /**
     * Accepted by getOutputMediaFile, which returns null for any type other than these two.
     */
    val MEDIA_TYPE_IMAGE: Int = 1
    val MEDIA_TYPE_VIDEO: Int = 2
    /**
     * Set by recordVideo and read by stopRecording, which broadcasts a media scan for it.
     */
    private var currentRecordFile: File? = null
    /**
     * Counts onResume calls. The first resume skips mCameraLoader.onResume because onCreate or the
     * permission callback already set up the preview.
     */
    private var resumeTime = 0
    /**
     * Each animator field holds the running animation so that a new one can cancel it first. Each
     * clears itself in its own onStop.
     */
    private var cameraModeAnimator: ViewAnimator? = null
    private var tvTimerViewAnimator: ViewAnimator? = null
    private var changeCameraModeViewAnimator: ViewAnimator? = null
    private var squareAnimator: ViewAnimator? = null
    private var filterAnimator: ViewAnimator? = null
    /**
     * Set by takePhoto. The shutter ignores photo taps while it is true.
     */
    var isCapturing: Boolean = false
    var cameraMode: CameraMode = CameraMode.PHOTO_MODE
    /**
     * changeCameraMode copies the old mode here before overwriting cameraMode. The two values stay
     * equal when the same mode is set again, which the enter-panorama, leave-panorama and video
     * checks rely on.
     */
    var previousCameraMode: CameraMode = CameraMode.PHOTO_MODE
    /**
     * Toggled only by switchFilterChooser. While it is true, swipes and mode-label taps are
     * ignored.
     */
    var isFilterChooserShow: Boolean = false
    var isRecording: Boolean = false
    /**
     * Created with the activity. Its camera stays null until setup work posted to the camera
     * thread opens one, so every caller guards with ?. or a null check.
     */
    val mCameraLoader = CameraLoader()
    /**
     * Lazy because baseContext is not usable during construction. onCreate binds it to
     * cameraPreview_gtt before the first setFilter.
     */
    val mGPUImage: GPUImage by lazy { GPUImage(baseContext) }
    val mCameraHelper: CameraHelper by lazy { CameraHelper(baseContext) }
    /**
     * Replaced by a fresh writer before each recording and again after stopRecording, so each
     * writer records at most one file.
     */
    var mMovieWriter: GPUImageMovieWriter = GPUImageMovieWriter()
    /**
     * Index into mFilterList. 0 is the plain GPUImageFilter entry named "None".
     */
    var mFilterIndex = 0
    /**
     * Seconds left in the shutter countdown. Any nonzero value means a countdown is running, which
     * blocks mode changes and swipes and makes the next shutter tap cancel it.
     */
    var timeLeftToCapture: Int = 0
    /**
     * Photo flash choice read by changePhotoFlashMode: 0 auto, 1 on, 2 off.
     */
    var flashIndex: Int = 0
    /**
     * Video flash choice: 1 turns the torch on, while 0 and 2 both turn the flash off.
     */
    var videoFlashIndex: Int = 0
    /**
     * Indexes TIMER_LEFT and TIMER_LEFT_TEXT. Entry 0 means no timer and also selects the plain
     * timer icon.
     */
    var timerIndex: Int = 0
    /**
     * Constructed with the activity, so it posts to the looper of the thread that creates the
     * activity.
     */
    var recordingHandler: Handler = Handler()
    /**
     * Counted in seconds, since updateRecordUI multiplies it by 1000 before formatting.
     */
    var recordingTime: Int = 0
    /**
     * Lazy and created once, so the instance recordVideo posts is the same one that stopRecording
     * and onPause remove.
     */
    internal val recordingRunnable: Runnable by lazy { RecordingRunnableProvider(this)() }
    /**
     * A second GPUImage that is not bound to the preview view.
     */
    internal val filterGPUImage: GPUImage by lazy { GPUImage(baseContext) }
    /**
     * Enabled in onCreate and disabled in onDestroy. getPhotoRotation reads its remembered
     * orientation at shutter time.
     */
    private val mOrientationListener: CameraOrientationListener by lazy { CameraOrientationListener(baseContext) }
    /**
     * Holds the zoom that was in effect before the most recent zoomCamera call, and is restored
     * when leaving portrait mode. It starts at 1 until a zoom is applied.
     */
    var previousZoomLevel: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Phoenix.Init(this)

        // Thumbnails start null. The adapter shows the raw thumb drawable for any entry whose
        // bitmap is still null, and onDestroy recycles whatever bitmaps have been set.
        mFilterList = arrayListOf(
                FilterEntity("None", null, GPUImageFilter()),
                FilterEntity("Vignette", null, GPUImageVignetteFilter(PointF(0.5f, 0.5f),
                        floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)),
                FilterEntity("Gray scale", null, GPUImageGrayscaleFilter()),
                FilterEntity("Amaro", null, IFAmaroFilter(baseContext)),
                FilterEntity("Brannan", null, IFBrannanFilter(baseContext)),
                FilterEntity("Sierra", null, IFSierraFilter(baseContext)),
                FilterEntity("Earlybird", null, IFEarlybirdFilter(baseContext)),
                FilterEntity("Hefe", null, IFHefeFilter(baseContext)),
                FilterEntity("Lomo", null, IFLomoFilter(baseContext)),
                FilterEntity("Nashville", null, IFNashvilleFilter(baseContext)),
                FilterEntity("Start", null, GPUImageColorInvertFilter()),
                FilterEntity("Walden", null, IFWaldenFilter(baseContext)),
                FilterEntity("Sepia", null, GPUImageSepiaFilter()),
                FilterEntity("Distortion", null, GPUImageBulgeDistortionFilter()),
                FilterEntity("Toon", null, GPUImageToonFilter()),
                FilterEntity("Sketch", null, GPUImageSketchFilter()),
                FilterEntity("Dilation", null, GPUImageDilationFilter()),
                FilterEntity("Inkwell", null, IFInkwellFilter(baseContext))
        )

        // The view must be bound before setFilter. Index 0 gives the plain pass-through filter at
        // start.
        mGPUImage.setGLTextureView(cameraPreview_gtt)
        mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))

        // With no camera, a non-cancelable dialog whose only button finishes the activity is
        // shown, and none of the setup below runs.
        var hasCam = checkCameraHardware(baseContext)
        if (!hasCam) {
            AlertDialog.Builder(this)
                    .setTitle("No Camera")
                    .setMessage("This device has no camera")
                    .setCancelable(false)
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            this@MainActivity.finish()
                        }

                    })
                    .create()
                    .show()
        } else {

            // If camera access is already granted, the preview starts now. Otherwise camera and
            // storage are requested together, and the preview starts from
            // onRequestPermissionsResult.
            val permissionResult = ContextCompat.checkSelfPermission(
                    baseContext,
                    Manifest.permission.CAMERA)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                mCameraLoader.setupPreviewWithGPUImage(mCameraLoader.mCurrentCameraId)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            }

            // Highlights the photo label to match the initial PHOTO_MODE.
            tv_photo.setTextColor(Color.parseColor("#20f6fe"))

            imv_switch_camera_gtt.setOnClickListener(this)
            tv_video.setOnClickListener(this)
            tv_photo.setOnClickListener(this)
            tv_square.setOnClickListener(this)
            tv_portrait.setOnClickListener(this)
            imv_filter_gtt_edit_gtt.setOnClickListener(this)
            imv_shot_gtt.setOnClickListener(this)
            imv_default_gtt_flash.setOnClickListener(this)
            imv_gtt_timer_selector.setOnClickListener(this)
            ic_gtt_flash_video.setOnClickListener(this)
            imv_gallery_gtt_gtt.setOnClickListener(this)
            imv_default_gtt_grid.setOnClickListener(this)
            tv_panorama.setOnClickListener(this)

            // Posted so that it runs after layout, when heights are real. The bottom square mask
            // then sits directly above the bottom control bar.
            ll__gtt_edit_container.post(object : Runnable {
                override fun run() {
                    val squareParams = square_bottom_view.layoutParams as FrameLayout.LayoutParams
                    squareParams.bottomMargin = ll__gtt_edit_container.height
                    square_bottom_view.layoutParams = squareParams
                }

            })

            // Loads the newest capture into the gallery button. Without storage access this may
            // show nothing until the storage grant triggers it again.
            updateLatestCapturedImage()

            focus_gttView?.setCameraLoader(mCameraLoader)
            focus_gttView?.setSwipeListener(object : FocusView.SwipeListener {

                // Left swipes step video to photo to portrait to square to panorama. Panorama has
                // no left neighbour, so the else branch ignores it.
                override fun onSwipeLeft() {
                    if (isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                    when (cameraMode) {
                        CameraMode.PHOTO_MODE -> {
                            changeCameraMode(CameraMode.PORTRAIT_MODE)
                            updateUI()
                        }
                        CameraMode.PORTRAIT_MODE -> {
                            changeCameraMode(CameraMode.SQUARE_MODE)
                            updateUI()
                        }
                        CameraMode.SQUARE_MODE -> {
                            changeCameraMode(CameraMode.PANORAMA_MODE)
                            updateUI()
                        }
                        CameraMode.VIDEO_MODE -> {
                            changeCameraMode(CameraMode.PHOTO_MODE)
                            updateUI()
                        }
                        else -> {

                        }
                    }
                }

                // Right swipes walk the same order backwards, and video has no right neighbour.
                override fun onSwipeRight() {
                    if (isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                    when (cameraMode) {
                        CameraMode.PHOTO_MODE -> {
                            changeCameraMode(CameraMode.VIDEO_MODE)
                            updateUI()
                        }
                        CameraMode.SQUARE_MODE -> {
                            changeCameraMode(CameraMode.PORTRAIT_MODE)
                            updateUI()
                        }
                        CameraMode.PORTRAIT_MODE -> {
                            changeCameraMode(CameraMode.PHOTO_MODE)
                            updateUI()
                        }
                        CameraMode.PANORAMA_MODE -> {
                            changeCameraMode(CameraMode.SQUARE_MODE)
                            updateUI()
                        }
                        else -> {

                        }
                    }
                }

                // Pinch zoom is ignored in portrait because portrait pins zoom at the middle
                // level.
                override fun onScale(zoomLevel: Int) {
                    if (cameraMode == CameraMode.PORTRAIT_MODE) return
                    zoomCamera(zoomLevel)
                }

                override fun onManualFocus(localFocusRect: Rect, localMeteringRect: Rect) {
                    manualFocus(localFocusRect, localMeteringRect)
                }
            })

            // The chooser is a horizontal strip. After layout, its natural height is stored in its
            // tag and its height is set to 0, and showFilterChooser later animates back to that
            // tag value.
            rv_filter_edit_tht.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_filter_edit_tht.adapter = FilterAdapter()
            rv_filter_edit_tht.post(object : Runnable {
                override fun run() {

                    rv_filter_edit_tht.setTag(rv_filter_edit_tht.height)

                    val filterRvParams = rv_filter_edit_tht.layoutParams as FrameLayout.LayoutParams
                    filterRvParams.height = 0
                    // The chooser sits above the bottom bar minus the mode strip, so it opens over
                    // the space the strip uses. For example, a 300 px bar with a 100 px strip
                    // gives a 200 px margin.
                    filterRvParams.bottomMargin = ll__gtt_edit_container.height - ll_camera_mode_container.height
                    rv_filter_edit_tht.layoutParams = filterRvParams
                }

            })

            // The thumbnail bitmap and this activity are handed to ApplyFiltersTask, which doAsync
            // runs off the UI thread.
            val rawFilterBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_filter_thumb)
            doAsync(task = ApplyFiltersTask(this, rawFilterBmp))

            mOrientationListener.enable()

            // Each option slot maps to index 0, 1 or 2 of whichever list the option view is
            // showing. In video mode only slot 2 lights the torch, and in photo mode the slot
            // becomes the flash mode.
            option_view.onOptionClick = object : OptionView.OnOptionClick {
                override fun onOption1Click() {
                    when (option_view.optionViewType) {
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 0
                        }
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 0
                                startFlashLight(false, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 0
                                changePhotoFlashMode()
                            }
                        }
                    }
                    updateUI()
                    option_view.hideOptionView()
                }

                override fun onOption2Click() {
                    when (option_view.optionViewType) {
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 1
                        }
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 1
                                startFlashLight(true, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 1
                                changePhotoFlashMode()
                            }
                        }
                    }
                    updateUI()
                    option_view.hideOptionView()
                }

                override fun onOption3Click() {
                    when (option_view.optionViewType) {
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 2
                        }
                        OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 2
                                startFlashLight(false, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 2
                                changePhotoFlashMode()
                            }
                        }
                    }
                    updateUI()
                    option_view.hideOptionView()
                }

                override fun onCloseClick() {
                    option_view.hideOptionView()
                }
            }

            // Fits the countdown label between the top bar and the bottom bar once both have been
            // measured.
            tv_countdown_gtt.post(object : Runnable {
                override fun run() {
                    val countDownParams = tv_countdown_gtt.layoutParams as FrameLayout.LayoutParams
                    countDownParams.topMargin = fl_top_container_gtt.height
                    countDownParams.bottomMargin = ll__gtt_edit_container.height
                    tv_countdown_gtt.layoutParams = countDownParams
                }
            })
            updateUI()

            // Posted so that tv_photo has a width, because changeCameraMode translates the mode
            // strip by multiples of that width. It also sets previousCameraMode to PHOTO_MODE.
            ll_camera_mode_container.post(object : Runnable {
                override fun run() {
                    changeCameraMode(CameraMode.PHOTO_MODE)
                }
            })
        }
    }

    override fun onBackPressed() {
        // Back only leaves through super when showRate returns false. When it returns true, the
        // activity stays.
        if (!RateDialog.build(this).showRate()) {
            super.onBackPressed()
        }
    }

    /**
     * Each entry is handled on its own, so granting camera but denying storage still starts the
     * preview. Denied entries do nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.CAMERA && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // The preview setup runs 500 ms after the camera grant instead of immediately.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            mCameraLoader.setupPreviewWithGPUImage(mCameraLoader.mCurrentCameraId)
                        }
                    }, 500L)
                } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    updateLatestCapturedImage()
                } else if (permissions[i] == Manifest.permission.RECORD_AUDIO && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }

    fun changeCameraMode(cameraMode: CameraMode) {
        var toX = 0f
        // Every mode step moves the strip by one tv_photo width. Before layout this width is 0 and
        // the strip does not move.
        var contentViewWidth = tv_photo.width

        previousCameraMode = this.cameraMode
        this.cameraMode = cameraMode

        // Target offsets: portrait 0, photo +w, video +2w, square -w, panorama -2w. With w = 200
        // px, entering video slides the strip to 400 px.
        when (cameraMode) {
            CameraMode.PHOTO_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#20f6fe"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))
                tv_panorama.setTextColor(Color.parseColor("#ffffff"))
                toX = contentViewWidth.toFloat()
            }
            CameraMode.VIDEO_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#20f6fe"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))
                tv_panorama.setTextColor(Color.parseColor("#ffffff"))
                toX = 2 * contentViewWidth.toFloat()
            }
            CameraMode.SQUARE_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#20f6fe"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))
                tv_panorama.setTextColor(Color.parseColor("#ffffff"))
                toX = -contentViewWidth.toFloat()
            }
            CameraMode.PORTRAIT_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#20f6fe"))
                tv_panorama.setTextColor(Color.parseColor("#ffffff"))
                toX = 0f
            }
            CameraMode.PANORAMA_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))
                tv_panorama.setTextColor(Color.parseColor("#20f6fe"))
                toX = -2 * contentViewWidth.toFloat()
            }
        }

        if (cameraModeAnimator != null) cameraModeAnimator!!.cancel()
        cameraModeAnimator = ViewAnimator.animate(ll_camera_mode_container)
                .duration(300).translationX(toX)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        cameraModeAnimator = null
                    }
                }).start()

        // Both masks grow to newDelta so that the gap between them is a square as wide as the
        // screen. For example, root 1920, top 150 and bottom 450 leave 1320. With a 1080 screen
        // width this gives (1320 - 1080) / 2 = 120 px per mask. If the space left is no larger
        // than the width, the masks stay at 0.
        if (squareAnimator != null) squareAnimator!!.cancel()
        squareAnimator = null
        when (cameraMode) {

            CameraMode.SQUARE_MODE -> {
                var newDelta = 0f
                var remainHeight = fl_rootview_container.height - fl_top_container_gtt.height - ll__gtt_edit_container.height
                if (remainHeight > Ultility.getScreenWidth(baseContext)) {
                    newDelta = (remainHeight - Ultility.getScreenWidth(baseContext)) / 2f
                }

                squareAnimator = ViewAnimator.animate(square_bottom_view, square_gtt_top_view)
                        .duration(300)
                        .height(newDelta)
                        .onStop(object : AnimationListener.Stop {
                            override fun onStop() {
                                squareAnimator = null
                            }
                        }).start()
            }

            // All other modes shrink the masks to 0 from the bottom mask's current height.
            CameraMode.VIDEO_MODE, CameraMode.PHOTO_MODE, CameraMode.PORTRAIT_MODE, CameraMode.PANORAMA_MODE -> {
                squareAnimator = ViewAnimator.animate(square_bottom_view, square_gtt_top_view)
                        .duration(300)
                        .height(square_bottom_view.height.toFloat(), 0f)
                        .onStop(object : AnimationListener.Stop {
                            override fun onStop() {
                                squareAnimator = null

                                // Inside this callback, cameraMode is the method's parameter.
                                // PanoramaActivity is launched only after the masks finish
                                // shrinking, and only when coming from a different mode.
                                if (cameraMode == CameraMode.PANORAMA_MODE && cameraMode != previousCameraMode) {
                                    val intent = Intent(this@MainActivity, PanoramaActivity::class.java)
                                    this@MainActivity.startActivityForResult(intent, PANORAMA_REQUEST_CODE)
                                    Ultility.log("mode change : " + previousCameraMode + " to PANORAMA")
                                }
                            }
                        }).start()
            }
        }
        // In video mode the movie writer alone becomes the filter. recordVideo later rebuilds the
        // chain as the chosen filter followed by a fresh writer.
        if (cameraMode == CameraMode.VIDEO_MODE) {
            mGPUImage.setFilter(mMovieWriter)
        } else {
            mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        }

        // Portrait pins zoom at the middle, and zoomCamera saves the prior level. Leaving portrait
        // restores it, so a zoom set before portrait comes back afterwards.
        if (cameraMode == CameraMode.PORTRAIT_MODE) {
            zoomToMiddleLevelCamera()
        } else if (previousCameraMode == CameraMode.PORTRAIT_MODE) {
            zoomCamera(previousZoomLevel)
        }

        if (changeCameraModeViewAnimator != null) changeCameraModeViewAnimator!!.cancel()
        // Entering panorama stops this preview so PanoramaActivity can use the camera. Leaving
        // panorama stops the preview and then rebuilds it on the camera thread, and those posts
        // run in order.
        if (cameraMode == CameraMode.PANORAMA_MODE && cameraMode != previousCameraMode) {
            mCameraLoader.stopCameraPreview()
            Ultility.log("mode change : " + previousCameraMode + " to PANORAMA")
        } else if (previousCameraMode == CameraMode.PANORAMA_MODE && cameraMode != previousCameraMode) {
            //resume
            mCameraLoader.stopCameraPreview()
            mCameraLoader.setupPreviewWithGPUImage(mCameraLoader.mCurrentCameraId)
            Ultility.log("mode change : PANORAMA TO " + cameraMode)
        }

        // Leaving video crossfades the video top bar out and the photo top bar in, closes any open
        // option view, and turns a lit torch off. videoFlashIndex keeps its value.
        if (previousCameraMode == CameraMode.VIDEO_MODE && cameraMode != previousCameraMode) {
            changeCameraModeViewAnimator = ViewAnimator.animate(fl_top_video_gtt)
                    .alpha(1f, 0f)
                    .duration(300)
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            fl_top_video_gtt.visibility = View.GONE
                        }
                    }).thenAnimate(ll_top_gtt_photo)
                    .alpha(0f, 1f)
                    .duration(300)
                    .onStart(object : AnimationListener.Start {
                        override fun onStart() {
                            ll_top_gtt_photo.visibility = View.VISIBLE
                        }
                    })
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            changeCameraModeViewAnimator = null
                        }
                    }).start()
            if (option_view.isShow) {
                option_view.hideOptionView()
            }

            if (videoFlashIndex == 1) {
                startFlashLight(false, mCameraLoader.mCameraInstance)
            }

        } else if (cameraMode == CameraMode.VIDEO_MODE && cameraMode != previousCameraMode) {
            changeCameraModeViewAnimator = ViewAnimator.animate(ll_top_gtt_photo)
                    .alpha(1f, 0f)
                    .duration(300)
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            ll_top_gtt_photo.visibility = View.GONE
                        }
                    }).thenAnimate(fl_top_video_gtt)
                    .alpha(0f, 1f)
                    .duration(300)
                    .onStart(object : AnimationListener.Start {
                        override fun onStart() {
                            fl_top_video_gtt.visibility = View.VISIBLE
                        }
                    })
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            changeCameraModeViewAnimator = null
                        }
                    }).start()

            if (option_view.isShow) {
                option_view.hideOptionView()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the panorama screen may have saved a picture, so the thumbnail is
        // reloaded.
        if (requestCode == PANORAMA_REQUEST_CODE) {
            updateLatestCapturedImage()
        }
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imv_switch_camera_gtt -> {
                mCameraLoader.switchCamera()
            }
            R.id.tv_video -> {
                // Mode labels ignore a tap on the current mode and any tap while the chooser is
                // open, a recording runs or a countdown is pending.
                if (cameraMode == CameraMode.VIDEO_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.VIDEO_MODE)
                updateUI()
            }
            R.id.tv_photo -> {
                if (cameraMode == CameraMode.PHOTO_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.PHOTO_MODE)
                updateUI()
            }
            R.id.tv_square -> {
                if (cameraMode == CameraMode.SQUARE_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.SQUARE_MODE)
                updateUI()
            }
            R.id.tv_portrait -> {
                if (cameraMode == CameraMode.PORTRAIT_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.PORTRAIT_MODE)
                updateUI()
            }
            R.id.tv_panorama -> {
                if (cameraMode == CameraMode.PANORAMA_MODE || isFilterChooserShow || isRecording || timeLeftToCapture != 0) return
                changeCameraMode(CameraMode.PANORAMA_MODE)
                updateUI()
            }
            R.id.imv_filter_gtt_edit_gtt -> {
                switchFilterChooser()
            }
            // In video mode the shutter toggles recording. In other modes it does nothing while a
            // capture is in flight.
            R.id.imv_shot_gtt -> {
                if (cameraMode == CameraMode.VIDEO_MODE) {
                    if (!isRecording) {
                        recordVideo()
                    } else {
                        stopRecording()
                    }
                } else {
                    if (!isCapturing) {
                        if (timeLeftToCapture == 0) {
                            // TIMER_LEFT[timerIndex] gives the countdown length. A value of 0
                            // shoots at once, and any other value shows the number and starts the
                            // fade cycle.
                            timeLeftToCapture = TIMER_LEFT[timerIndex]
                            if (timeLeftToCapture == 0) {
                                takePhoto()
                            } else {
                                tv_countdown_gtt.setText("" + timeLeftToCapture)
                                doACountDown()
                                updateUI()
                            }
                        } else {
                            // A tap during a countdown cancels it. Alpha is reset so the label is
                            // not left half faded, and the zero count makes any pending fade
                            // callback return early.
                            timeLeftToCapture = 0
                            tv_countdown_gtt.setAlpha(1.0f)
                            if (tvTimerViewAnimator != null) tvTimerViewAnimator!!.cancel()
                            updateUI()
                        }
                    }
                }
            }
            R.id.imv_default_gtt_flash -> {
                // The three option buttons toggle the shared option view and preselect the index
                // that is current for that list.
                if (option_view.isShow) {
                    option_view.hideOptionView()
                } else {
                    option_view.showOptionView(OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH, flashIndex)
                }
            }
            R.id.imv_gtt_timer_selector -> {
                if (option_view.isShow) {
                    option_view.hideOptionView()
                } else {
                    option_view.showOptionView(OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_TIMER, timerIndex)
                }
            }
            R.id.ic_gtt_flash_video -> {
                if (option_view.isShow) {
                    option_view.hideOptionView()
                } else {
                    option_view.showOptionView(OptionView.OPTION_VIEW_TYPE.OPTION_VIEW_FLASH, videoFlashIndex)
                }
            }
            R.id.imv_gallery_gtt_gtt -> {
                val intent = Intent(this, GalleryActivity::class.java)
                startActivity(intent)
            }
            R.id.imv_default_gtt_grid -> {
                // Flips grid drawing, and updateUI then mirrors the state on the grid button.
                focus_gttView.setShouldDrawGridView(!focus_gttView.getShouldDrawGridView())
                updateUI()
            }
        }
    }

    /**
     * Each count is a 600 ms fade-out followed by a 400 ms fade-in, and the method calls itself
     * again after each fade-in while the count is nonzero. From 3, the counts 2 and 1 appear after
     * about 0.6 s and 1.6 s, and the photo fires after about 2.6 s. The last fade-in then finds 0
     * and stops.
     */
    private fun doACountDown() {
        if (tvTimerViewAnimator != null) tvTimerViewAnimator!!.cancel()

        tvTimerViewAnimator = ViewAnimator.animate(tv_countdown_gtt)
                .alpha(1.0f, 0.0f)
                .duration(600)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        // The decrement happens at the end of the fade-out, so the photo fires
                        // without the final fade-in. A countdown that a tap cancelled stays at 0.
                        if (timeLeftToCapture == 0) return
                        timeLeftToCapture -= 1
                        if (timeLeftToCapture == 0) {
                            updateUI()
                            tv_countdown_gtt.setText("")
                            takePhoto()
                        } else {
                            tv_countdown_gtt.setText("" + timeLeftToCapture)
                        }
                    }
                }).thenAnimate(tv_countdown_gtt)
                .alpha(0.0f, 1.0f)
                .duration(400)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        tvTimerViewAnimator = null
                        if (timeLeftToCapture != 0) {
                            doACountDown()
                        }
                    }
                }).start()
    }

    /**
     * Does nothing if no camera is open or zoom is unsupported. The current zoom is stored in
     * previousZoomLevel before the new one is set, so pinch zooms update it too.
     */
    fun zoomCamera(level: Int) {
        if (mCameraLoader.mCameraInstance != null) {
            var params = mCameraLoader.mCameraInstance!!.getParameters()
            if (params.isZoomSupported()) {
                previousZoomLevel = params.getZoom()
                params.setZoom(level)
                mCameraLoader.mCameraInstance?.setParameters(params)
            }
        }
    }

    /**
     * Integer division rounds down: a max zoom of 59 gives 29.
     */
    fun zoomToMiddleLevelCamera() {
        if (mCameraLoader.mCameraInstance != null) {
            var params = mCameraLoader.mCameraInstance!!.getParameters()
            var maxZoom = params!!.getMaxZoom()
            zoomCamera(maxZoom / 2)
        }
    }

    fun manualFocus(localFocusRect: Rect, localMeteringRect: Rect) {
        try {
            if (mCameraLoader.mCameraInstance != null) {
                var params = mCameraLoader.mCameraInstance!!.getParameters()!!
                // Auto focus mode is set only where the camera lists it, and focus then runs
                // through autoFocus below.
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
                }

                // Map view coordinates to the camera's -1000..1000 area space
                val widthRatio = 2000f / cameraPreview_gtt!!.width
                // For example, with a 1080 px wide view, a left edge at 540 maps to 0. The right
                // edge is the truncated left plus the scaled width.
                val heightRatio = 2000f / cameraPreview_gtt!!.height
                // The area bounds stay in the camera's -1000..1000 space only while the rect lies
                // inside the preview view.
                val focusRect = Rect(
                        (localFocusRect.left * widthRatio).toInt() - 1000,
                        (localFocusRect.top * heightRatio).toInt() - 1000,
                        ((localFocusRect.left * widthRatio).toInt() + localFocusRect.width() * widthRatio).toInt() - 1000,
                        ((localFocusRect.top * heightRatio).toInt() + localFocusRect.height() * heightRatio).toInt() - 1000
                )
                val meteringRect = Rect(
                        (localMeteringRect.left * widthRatio).toInt() - 1000,
                        (localMeteringRect.top * heightRatio).toInt() - 1000,
                        ((localMeteringRect.left * widthRatio).toInt() + localMeteringRect.width() * widthRatio).toInt() - 1000,
                        ((localMeteringRect.top * heightRatio).toInt() + localMeteringRect.height() * heightRatio).toInt() - 1000
                )
                // A single area at weight 1000 is used for focus. Metering areas are set only when
                // the camera reports at least one.
                params.setFocusAreas(arrayListOf(Camera.Area(focusRect, 1000)))
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(arrayListOf(Camera.Area(meteringRect, 1000)))
                }
                mCameraLoader.mCameraInstance?.setParameters(params)
                // The focus view is told about the rect before autoFocus starts, and the callback
                // receives both view-space rects. Any exception from the parameters or the camera
                // is printed and the tap is dropped.
                focus_gttView?.onAutoFocusBegin(localFocusRect)
                mCameraLoader.mCameraInstance?.autoFocus(ManualFocusAutoFocusCallback(this, localFocusRect, localMeteringRect))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showFilterChooser() {
        // The mode strip hides at once so the chooser can open over its space.
        ll_camera_mode_container.visibility = View.INVISIBLE
        if (filterAnimator != null) filterAnimator!!.cancel()
        filterAnimator = ViewAnimator.animate(rv_filter_edit_tht)
                .height(rv_filter_edit_tht.height.toFloat(), (rv_filter_edit_tht.getTag() as Int).toFloat())
                .duration(250)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        filterAnimator = null
                    }
                }).start()
    }

    private fun hideFilterChooser() {
        if (filterAnimator != null) filterAnimator!!.cancel()
        // The mode strip returns only when the collapse animation reports stop.
        filterAnimator = ViewAnimator.animate(rv_filter_edit_tht)
                .height(rv_filter_edit_tht.height.toFloat(), 0f)
                .duration(250)
                .onStop(object : AnimationListener.Stop {
                    override fun onStop() {
                        filterAnimator = null
                        ll_camera_mode_container.visibility = View.VISIBLE
                    }
                }).start()
    }

    private fun switchFilterChooser() {
        // The flag flips before the animation, so the mode-change guards take effect immediately.
        isFilterChooserShow = !isFilterChooserShow
        if (isFilterChooserShow) {
            showFilterChooser()
        } else {
            hideFilterChooser()
        }
        updateUI()
    }

    private fun takePhoto() {
        isCapturing = true
        // The rotation is sampled at shutter time, not when the JPEG arrives.
        val rotation = getPhotoRotation()

        // Raw and shutter callbacks are null. The JPEG data goes to TakePhotoTask along with the
        // rotation. With no open camera, nothing is taken and isCapturing stays true.
        mCameraLoader.mCameraInstance?.takePicture(null, null, TakePhotoTask(this@MainActivity, rotation))
    }

    private fun recordVideo() {
        // Without audio permission this tap only requests it and starts nothing, so a later tap
        // records once access is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
        } else {
            if (!isRecording) {
                // Without a folder to save into, no recording starts.
                currentRecordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO) ?: return
                isRecording = true

                runOnUiThread(RecordVideoSoundRunnable)

                // The recording hint is set on the camera parameters for the length of the
                // recording, and stopRecording clears it.
                var params = mCameraLoader.mCameraInstance?.getParameters()
                params?.setRecordingHint(true)
                mCameraLoader.mCameraInstance?.setParameters(params)

                // A new writer goes after the chosen filter, then records at the preview view's
                // size.
                mMovieWriter = GPUImageMovieWriter()
                // switchFilter reads cameraMode, which is VIDEO_MODE here, so it installs the
                // chosen filter followed by the new writer.
                switchFilter(mFilterIndex)
                mMovieWriter.startRecording(currentRecordFile?.absolutePath, cameraPreview_gtt.width, cameraPreview_gtt.height)
                updateUI()

                // The seconds counter restarts at 0 before recordingRunnable is first posted.
                recordingTime = 0
                recordingHandler.post(recordingRunnable)
            }
        }
    }

    /**
     * Does nothing unless recording is on. The callback is removed before the counter is reset, so
     * the display ends at 00 rather than at a late tick.
     */
    fun stopRecording() {
        if (isRecording) {
            isRecording = false

            recordingHandler.removeCallbacks(recordingRunnable)
            recordingTime = 0
            updateRecordUI()

            var params = mCameraLoader.mCameraInstance?.getParameters()
            params?.setRecordingHint(false)
            mCameraLoader.mCameraInstance?.setParameters(params)
            // The writer is stopped, and then a fresh one replaces it for the next take.
            mMovieWriter.stopRecording()
            mMovieWriter = GPUImageMovieWriter()
            // The scan broadcast registers the finished file with the media store.
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.setData(Uri.fromFile(currentRecordFile))
            this@MainActivity.sendBroadcast(mediaScanIntent)
            runOnUiThread(StopRecordingSoundRunnable)
            updateUI()
        }
    }

    fun updateRecordUI() {
        Ultility.log("updateRecordUI " + recordingTime)
        // getTimeInStr receives milliseconds, so 65 seconds becomes 65000.
        tv_record_time_gtt.setText(Ultility.getTimeInStr(recordingTime * 1000))
    }

    fun getOutputMediaFile(type: Int): File? {
        // Files go into the CAMERA_DIR folder under the public Pictures directory, which is
        // created on first use.
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_DIR)
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Ultility.log("failed to create directory")
                return null
            }
        }
        // Names follow IMG_<yyyyMMdd_HHmmss>.jpg or VID_<yyyyMMdd_HHmmss>.mp4, using the local
        // time to the second.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        var mediaFile: File? = null
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpg")
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "VID_" + timeStamp + ".mp4")
        }
        return mediaFile
    }

    /**
     * The front camera's result adds 180 without reducing mod 360 again, so it ranges 180..539.
     * For example, sensor 270 with device 90 gives 360. Back camera:
     * sensor 90 with device 90 gives 180.
     */
    private fun getPhotoRotation(): Int {
        var rotation: Int
        val orientation: Int = mOrientationListener.getRememberedNormalOrientation()
        val info = Camera.CameraInfo()
        // Reads the facing and sensor orientation of the camera now in use, so the result follows
        // switchCamera.
        Camera.getCameraInfo(mCameraLoader.mCurrentCameraId, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - orientation + 360) % 360
            rotation += 180
        } else {
            rotation = (info.orientation + orientation) % 360
        }
        return rotation
    }

    override fun onResume() {
        super.onResume()
        // A focus rect left over from before the pause has its indicator cleared.
        if (focus_gttView != null && focus_gttView.getCurrentFocusRect() != null) {
            focus_gttView?.onAutoFocusComplete()
        }
        // Later resumes reopen the camera, because onPause released it.
        if (resumeTime != 0) {
            mCameraLoader.onResume()
        }
        resumeTime = (resumeTime + 1) % 1000
        updateLatestCapturedImage()
    }

    override fun onPause() {
        // Unlike stopRecording, this path sends no media scan and plays no stop sound. It only
        // stops the writer, the timer and the flag.
        if (isRecording) {
            isRecording = false
            mMovieWriter.stopRecording()
            recordingHandler.removeCallbacks(recordingRunnable)
            recordingTime = 0
            updateRecordUI()
        }

        // The camera is released before super.onPause.
        mCameraLoader.onPause()
        super.onPause()


    }

    /**
     * Frees the filter thumbnails. The list itself stays in place. The orientation listener and
     * the camera thread stop.
     */
    override fun onDestroy() {
        super.onDestroy()
        mOrientationListener.disable()
        // Quitting ends the camera thread. Any camera posts still queued on it do not run.
        mCameraLoader.mCameraHandlerThread?.quit()
        // Each bitmap is recycled and its reference cleared, so the adapter would fall back to the
        // raw drawable.
        for (filter in mFilterList) {
            if (filter.filterBitmap != null) filter.filterBitmap!!.recycle()
            filter.filterBitmap = null
        }
    }

    fun updateUI() {

        // In video mode the shutter shows record or stop. In other modes the countdown icon
        // appears only while a timer is set and a count is running.
        when (cameraMode) {
            CameraMode.VIDEO_MODE -> {
                if (!isRecording) {
                    imv_shot_gtt.setImageResource(R.drawable.camera_video_selector)
                } else {
                    imv_shot_gtt.setImageResource(R.drawable.camera_video_stop_selector)
                }
            }
            else -> {
                imv_shot_gtt.setImageResource(
                        if (timerIndex == 0) R.drawable.camera_shot_selector else
                            if (timeLeftToCapture != 0) R.drawable.camera_shot_countdown_selector else R.drawable.camera_shot_selector)
            }
        }

        if (isFilterChooserShow) {
            imv_filter_gtt_edit_gtt.setImageResource(R.drawable.ic_effect_selected)
        } else {
            imv_filter_gtt_edit_gtt.setImageResource(R.drawable.ic_effect)
        }

        // Video mode uses the same dark color with a lower alpha byte for all three panels, so
        // more of the preview shows through.
        val space_top_color = if (cameraMode == CameraMode.VIDEO_MODE) Color.parseColor("#8C090a0a") else Color.parseColor("#E6090a0a")
        val space_bottom_color = if (cameraMode == CameraMode.VIDEO_MODE) Color.parseColor("#8C090a0a") else Color.parseColor("#E6090a0a")
        val filter_color = if (cameraMode == CameraMode.VIDEO_MODE) Color.parseColor("#8C090a0a") else Color.parseColor("#E6090a0a")
        fl_top_container_gtt.setBackgroundColor(space_top_color)
        rv_filter_edit_tht.setBackgroundColor(filter_color)
        ll__gtt_edit_container.setBackgroundColor(space_bottom_color)

        when (timerIndex) {
            0 -> {
                imv_gtt_timer_selector.setImageResource(R.drawable.ic_timer)
            }
            1 -> {
                imv_gtt_timer_selector.setImageResource(R.drawable.ic_timer_selected)
            }
            2 -> {
                imv_gtt_timer_selector.setImageResource(R.drawable.ic_timer_selected)
            }
        }

        // Flash icons follow the index mapping of changePhotoFlashMode: auto, on, off.
        when (flashIndex) {
            0 -> {
                imv_default_gtt_flash.setImageResource(R.drawable.ic_flash_auto)
            }
            1 -> {
                imv_default_gtt_flash.setImageResource(R.drawable.ic_flash_on)
            }
            2 -> {
                imv_default_gtt_flash.setImageResource(R.drawable.ic_flash_off)
            }
        }

        // This assignment replaces the timer icon chosen by the when above it.
        imv_gtt_timer_selector.setImageResource(
                if (timerIndex == 0) R.drawable.ic_timer_selector else R.drawable.ic_timer_selected)
        // The label is blank for no timer, otherwise it shows the text for the selected timer.
        tv_timer_selected.setText(
                if (timerIndex == 0) "" else TIMER_LEFT_TEXT[timerIndex])

        // The video flash icon uses the same three images. Index 2 shows off, and the torch is off
        // for both 0 and 2.
        when (videoFlashIndex) {
            0 -> {
                ic_gtt_flash_video.setImageResource(R.drawable.ic_flash_auto)
            }
            1 -> {
                ic_gtt_flash_video.setImageResource(R.drawable.ic_flash_on)
            }
            2 -> {
                ic_gtt_flash_video.setImageResource(R.drawable.ic_flash_off)
            }
        }

        imv_default_gtt_grid.setSelected(focus_gttView.getShouldDrawGridView())
    }

    fun updateLatestCapturedImage() {
        Ultility.log("updateLatestCapturedImage")
        var latestCaptureImageUrl = getLatestImage(baseContext)

        if (latestCaptureImageUrl != "") {
            // Glide targets a view, so the load is posted to the UI thread. It loads with no disk
            // cache and a center crop.
            runOnUiThread(object : Runnable {
                override fun run() {
                    Glide.with(baseContext)
                            .load(latestCaptureImageUrl)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(imv_gallery_gtt_gtt)
                }
            })
        }
    }

    /**
     * Synchronized on the activity. In video mode the chain is the chosen filter then the writer,
     * so recorded frames carry the filter. Other modes install the filter alone.
     */
    @Synchronized fun switchFilter(filterIndex: Int) {
        mFilterIndex = filterIndex

        if (cameraMode == CameraMode.VIDEO_MODE) {
            var fGroup = GPUImageFilterGroup()
            fGroup.addFilter(getFilterFromFilterList(baseContext, mFilterIndex))
            fGroup.addFilter(mMovieWriter)
            mGPUImage.setFilter(fGroup)
        } else {
            mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        }
    }

    fun changePhotoFlashMode() {
        // With no camera open, cParams is null and nothing changes.
        var cParams = mCameraLoader.mCameraInstance?.getParameters()
        when (flashIndex) {
            0 -> {
                cParams?.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)
            }
            1 -> {
                cParams?.setFlashMode(Camera.Parameters.FLASH_MODE_ON)
            }
            2 -> {
                cParams?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            }
        }
        mCameraLoader.mCameraInstance?.setParameters(cParams)
    }

    /**
     * true sets torch mode, false sets flash off. A null camera makes both a no-op.
     */
    fun startFlashLight(show: Boolean, camera: Camera?) {
        val p = camera?.getParameters()
        if (show) {
            p?.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
            camera?.setParameters(p)
        } else {
            p?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            camera?.setParameters(p)
        }
    }

    /**
     * Pairs a display name with a thumbnail bitmap and the GPUImage filter it applies. The bitmap
     * is mutable so it can be set and later cleared.
     */
    data class FilterEntity(var name: String, var filterBitmap: Bitmap?, var filterType: GPUImageFilter?)

    /**
     * Looks up the three item views once per holder, which rebinding reuses.
     */
    class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imv_filter_type = itemView.findViewById(R.id.imv_filter_fun_type) as RoundedImageView
        val tv_filter_name = itemView.findViewById(R.id.tv_filter_gtt_name) as TextView
        val imv_filter_border = itemView.findViewById(R.id.imv_filter_border_cour) as ImageView
    }

    /**
     * Inner, so it reads mFilterList, mFilterIndex and rv_filter_edit_tht directly. A single click
     * listener serves every row.
     */
    inner class FilterAdapter : RecyclerView.Adapter<FilterVH>(), View.OnClickListener {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FilterVH {
            val view = LayoutInflater.from(baseContext).inflate(R.layout.item_filter, parent, false)
            return FilterVH(view)
        }

        override fun onBindViewHolder(holder: FilterVH?, position: Int) {
            holder?.itemView?.setOnClickListener(this)
            holder?.tv_filter_name?.setText(mFilterList.get(position).name)
            if (mFilterList.get(position).filterBitmap == null) {
                Glide.with(baseContext)
                        .load(R.drawable.ic_filter_thumb)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder?.imv_filter_type)
            } else {
                holder?.imv_filter_type?.setImageBitmap(mFilterList.get(position).filterBitmap)
            }
            // The selected row gets a visible border and the accent name color. All other rows
            // hide the border.
            if (mFilterIndex == position) {
                holder?.imv_filter_border?.setVisibility(View.VISIBLE)
                holder?.tv_filter_name?.setTextColor(Color.parseColor("#ff838c"))
            } else {
                holder?.imv_filter_border?.setVisibility(View.GONE)
                holder?.tv_filter_name?.setTextColor(Color.parseColor("#005a75"))
            }
        }

        override fun getItemCount(): Int {
            return mFilterList.size
        }

        override fun onClick(view: View?) {
            // The row index comes from the clicked view instead of a bound value, so it stays
            // right after rows are recycled.
            val position = rv_filter_edit_tht.getChildAdapterPosition(view)
            // Redraws the previously selected row before the index changes, so its border
            // disappears.
            for (i in mFilterList.indices) {
                if (i == mFilterIndex) {
                    rv_filter_edit_tht.getAdapter().notifyItemChanged(i)
                    break
                }
            }
            // switchFilter moves mFilterIndex to the new row, which is then redrawn with the
            // border.
            switchFilter(position)
            rv_filter_edit_tht.getAdapter().notifyItemChanged(position)
        }
    }

    /**
     * Owns the open camera, its id and the camera thread. Setup, start and stop of the preview are
     * posted as runnables that each receive this loader.
     */
    inner class CameraLoader {
        /**
         * Gives those runnables access to the enclosing activity.
         */
        val activity: MainActivity get() = this@MainActivity
        /**
         * Index of the camera in use, advanced by switchCamera and read by getPhotoRotation.
         */
        var mCurrentCameraId = 0
        var mCameraInstance: Camera? = null
        var mCameraHandlerThread: HandlerThread? = null
        var mCameraHandler: Handler? = null
        /**
         * getPreviewBufSize reads it whenever a camera is open, so it must already be assigned by
         * then.
         */
        lateinit var mPreviewSize: Camera.Size

        fun onResume() {
            val permissionResult = ContextCompat.checkSelfPermission(
                    baseContext,
                    Manifest.permission.CAMERA)

            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                // Resuming in panorama goes back to the previous mode. Leaving panorama rebuilds
                // the preview itself, so no separate setup is needed.
                if (cameraMode == CameraMode.PANORAMA_MODE) {
                    this@MainActivity.changeCameraMode(previousCameraMode)
                } else {
                    setupPreviewWithGPUImage(mCurrentCameraId)
                }
            }
        }

        fun onPause() {
            releaseCamera()
        }

        fun switchCamera() {
            // The camera is released on the calling thread before the id moves on. With two
            // cameras, id 1 wraps to 0.
            releaseCamera()
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras()
            setupPreviewWithGPUImage(mCurrentCameraId)
        }

        fun setUpBaseCamera(id: Int) {
            // The thread is created on first use and reused afterwards. Its handler runs posts in
            // order, so base setup always precedes preview setup.
            if (mCameraHandlerThread == null) {
                mCameraHandlerThread = HandlerThread("CAMERA_THREAD")
                mCameraHandlerThread?.start()
                mCameraHandler = Handler(mCameraHandlerThread?.getLooper())
            }
            mCameraHandler?.post(SetUpBaseCameraRunnable(this, id))
        }

        fun setupPreviewWithGPUImage(id: Int) {

            setUpBaseCamera(id)
            mCameraHandler?.post(SetupPreviewWithGpuImageRunnable(this))
        }

        fun startCameraPreview() {
            mCameraHandler?.post(StartCameraPreviewRunnable(this))
        }

        fun stopCameraPreview() {
            mCameraHandler?.post(StopCameraPreviewRunnable(this))
        }

        fun getCameraInstance(id: Int): Camera? {
            var c: Camera? = null
            try {
                // Any exception from opening the camera is printed, and null is returned.
                c = mCameraHelper.openCamera(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return c
        }

        private fun releaseCamera() {
            Ultility.log("releaseCamera")
            // The preview callback is cleared before release, and the field is set to null so
            // later calls skip the camera.
            mCameraInstance?.setPreviewCallback(null)
            mCameraInstance?.release()
            mCameraInstance = null
            Ultility.log("mark mCameraInstance to null")
        }

        fun getPreviewBufSize(): Int {
            var previewBufSize = 0
            if (mCameraInstance != null) {
                val pixelinfo = PixelFormat()
                // Size is width × height × bits per pixel / 8, plus 32. A 1280×720 preview in a
                // 12-bit format gives 1,382,400 + 32 = 1,382,432 bytes. With no camera the result
                // is 0.
                PixelFormat.getPixelFormatInfo(mCameraInstance!!.getParameters().getPreviewFormat(), pixelinfo)
                previewBufSize = mPreviewSize.width * mPreviewSize.height * pixelinfo.bitsPerPixel / 8 + 32
            }
            return previewBufSize
        }
    }

    companion object {
        /**
         * Name of the folder under Pictures that getOutputMediaFile writes into.
         */
        val CAMERA_DIR = "iCamera style OS11"
    }
}
