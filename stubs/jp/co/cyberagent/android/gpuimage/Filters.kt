// Bridge: the app imports these filters from GPUImage's root package; the served
// jp.co.cyberagent.android:gpuimage:2.1.0 keeps them in its .filter sub-package.
package jp.co.cyberagent.android.gpuimage

/**
 * These are Kotlin typealiases, so Java sources cannot import these names, unlike the classes in
 * the old root package.
 */
typealias GPUImageFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
typealias GPUImageFilterGroup = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
typealias GPUImageVignetteFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
typealias GPUImageGrayscaleFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
typealias GPUImageColorInvertFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
typealias GPUImageSepiaFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
typealias GPUImageBulgeDistortionFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
typealias GPUImageToonFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
typealias GPUImageSketchFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
typealias GPUImageDilationFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter
