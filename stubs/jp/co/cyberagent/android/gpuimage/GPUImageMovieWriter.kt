// Plain stand-in for GPUImageMovieWriter, a GL filter from a GPUImage fork (not served) that encodes
// the frames it draws into an MP4. Encoding needs the GPU and the device's encoder, so this one
// draws like a plain filter and encodes nothing.
package jp.co.cyberagent.android.gpuimage

class GPUImageMovieWriter : GPUImageFilter() {
    fun startRecording(outputPath: String?, width: Int, height: Int) {}

    fun stopRecording() {}
}
