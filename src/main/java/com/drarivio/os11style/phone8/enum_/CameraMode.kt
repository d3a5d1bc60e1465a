/*
 * Capture modes of the camera; TakePhotoTask crops to a square only in SQUARE_MODE.
 */
package com.drarivio.os11style.phone8.enum_

enum class CameraMode {
    PHOTO_MODE, VIDEO_MODE, SQUARE_MODE, PORTRAIT_MODE, PANORAMA_MODE
}
