/*
 * Media size and timing values, zero by default, usable as Serializable or, via @Parcelize,
 * Parcelable.
 */
package com.sensetime.community.bean

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageInfo(
    var height: Int = 0,
    var width: Int = 0,
    var duration: Long = 0,
    var fps: Int = 0
) : Serializable, Parcelable
