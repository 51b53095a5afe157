/*
 * Serializable image entry pairing work type and URL with ImageInfo.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class ImageResource(
    val workType: Int,
    val imgUrl: String,
    val deviceResourceInfoID: String?,
    val imgInfo: ImageInfo
) : Serializable
