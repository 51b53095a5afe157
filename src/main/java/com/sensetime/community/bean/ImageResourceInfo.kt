/*
 * Serializable bundle of title, text, activity ID and ImageResource list.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class ImageResourceInfo(
    val title: String,
    val contentTxt: String,
    val activityID: String,
    val imgList: List<ImageResource>
) : Serializable
