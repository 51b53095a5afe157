/*
 * Presents an image entry through BaseImageInfo's properties. filePath turns an empty uri into an
 * empty string, and originalFilePath does the same for a null originalPath. imgWidth and imgHeight
 * read and write the same width and height fields that Parcelize and data-class equality use.
 */
package com.sensetime.community.bean

import android.os.Parcelable
import com.renvizo.common.utils.AppUtils
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageItem(
    val uri: String,
    val isCover: Boolean,
    val isAddButton: Boolean,

    var width: Int,
    var height: Int,

    val filterId: String?,
    var originalPath: String?,

    var workType: Int = 1,
    var filterSource: String? = null
) : BaseImageInfo(), Serializable, Parcelable  {
    override val filePath: String
        get() {
            return if (AppUtils.isEmpty(uri)) { "" } else { uri }
        }

    override var imgHeight: Int
        get() {
            return height
        }
        set(height) {
            this.height = height
        }

    override var imgWidth: Int
        get() {
            return width
        }
        set(width) {
            this.width = width
        }

    /**
     * A null originalPath falls back to an empty string.
     */
    override val originalFilePath: String
        get() {
            return originalPath ?: ""
        }
}
