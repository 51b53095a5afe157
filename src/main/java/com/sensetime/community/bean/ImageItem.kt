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
    override fun getFilePath(): String {
        // Any uri that AppUtils.isEmpty reports as empty comes back as "" rather than the raw
        // value.
        return if (AppUtils.isEmpty(uri)) { "" } else { uri }
    }

    override fun getImgHeight(): Int {
        return height
    }

    override fun getImgWidth(): Int {
        return width
    }

    override fun setImgHeight(height: Int) {
        this.height = height
    }

    override fun setImgWidth(width: Int) {
        this.width = width
    }

    override fun getOriginalFilePath(): String {
        // A null originalPath comes back as "", so this never returns null.
        return originalPath ?: ""
    }
}
