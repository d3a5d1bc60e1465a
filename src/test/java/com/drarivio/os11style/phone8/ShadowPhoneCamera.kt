/*
 * Robolectric shadow for android.hardware.Camera that overrides only takePicture and builds the
 * JPEG from the shadowed camera's current parameters. Both callbacks run synchronously inside the
 * call, shutter first and then jpeg, so a test sees the picture before takePicture returns.
 */
package com.drarivio.os11style.phone8

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

/**
 * Plain stand-in for the camera sensor: takePicture hands the JPEG callback a real JPEG of the
 * current picture size (Robolectric's own camera hands it an empty array). All else is
 * Robolectric's ShadowCamera.
 */
@Implements(Camera::class)
class ShadowPhoneCamera : ShadowCamera() {
    /**
     * Robolectric injects the shadowed Camera here, so camera.parameters reads the parameters held
     * for the instance the code under test set up.
     */
    @RealObject
    lateinit var camera: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        // The JPEG takes its dimensions from the picture size last set on the parameters, so a
        // setPictureSize call changes what the callback decodes.
        val size = camera.parameters.pictureSize
        val picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(40, 120, 200))
        val out = ByteArrayOutputStream()
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out)
        // The raw callback is never invoked, and the jpeg callback gets the real Camera as its
        // second argument.
        jpeg?.onPictureTaken(out.toByteArray(), camera)
    }
}
