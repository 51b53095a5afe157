/*
 * Gson-mapped, serializable entrance entry. Each JSON key binds to the field of the same name.
 * Missing keys fall back to empty strings or zero. The integer flags are read through the helper
 * methods, and the companion constants name the known material and page type codes.
 */
package com.renvizo.main.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EntranceItem(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("icon")
    var icon: String = "",

    @SerializedName("previewImage")
    var previewImage: String = "",

    @SerializedName("subtitle")
    var subtitle: String = "",

    @SerializedName("description")
    var description: String = "",

    @SerializedName("weight")
    var weight: Int = 0,

    @SerializedName("materialType")
    var materialType: Int = 0,

    @SerializedName("showTips")
    var showTips: Int = 0,

    @SerializedName("pageType")
    var pageType: Int = 0,

    @SerializedName("h5Url")
    var h5Url: String = "",

    @SerializedName("badge")
    var badge: String = "",

    // 是否 H5 页面
    @SerializedName("isH5")
    var isH5: Int = 0,

) : Serializable {

    /**
     * Only a value of exactly 1 counts as H5. This reads isH5, not pageType, so the two fields can
     * disagree.
     */
    fun isH5Page(): Boolean = isH5 == 1

    /**
     * True only for 1; 0 or any other value hides the tips.
     */
    fun shouldShowTips(): Boolean = showTips == 1

    /**
     * Codes compared against materialType and pageType.
     */
    companion object {
        // 素材类型常量
        const val MATERIAL_TYPE_FILTER = 1    // 滤镜
        const val MATERIAL_TYPE_EFFECT = 2   // 动效
        const val MATERIAL_TYPE_TEMPLATE = 3    // 模板

        // 页面类型常量
        const val PAGE_TYPE_NATIVE = 1    // 原生页面
        const val PAGE_TYPE_H5 = 2    // H5页面
    }
}
