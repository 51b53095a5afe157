package com.renvizo.preview

/**
 * Base of the camera screen's controllers: holds the [PreviewActivity] they read their views,
 * fragments and camera from; [beforeCreate] runs before the activity builds its content.
 */
abstract class CameraControllerBase(@JvmField val mPreviewActivity: PreviewActivity) {
    open fun beforeCreate() {}
}
