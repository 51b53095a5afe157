package com.renvizo.preview.utils

/**
 * Which version of the app runs. The wired start-up is the domestic one (AppApplication loads
 * /preview/PreviewApp and /dome/DomeApp; nothing loads an OverseaApplication), so this is not the
 * oversea version.
 */
object CameraOverseaUtils {

    @JvmStatic
    fun isOverseaVersion(): Boolean = false
}
