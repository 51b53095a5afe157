/*
 * Holds one feature entrance entry whose fields all default to empty or zero. The showTips and
 * isH5 flags count as true only when they equal exactly 1. Constants name the page types, material
 * types and display locations.
 */
package com.renvizo.common.global

/**
 * 功能入口数据类
 */
data class EntranceItem(
    val id: String = "",
    val name: String = "",
    val icon: String = "",
    val previewImage: String = "",
    val subtitle: String = "",
    val description: String = "",
    val weight: Int = 0,
    val materialType: Int = 0,
    val showTips: Int = 0,
    val pageType: Int = 0,
    val h5Url: String = "",
    val badge: String = "",
    val isH5: Int = 0
) {
    /**
     * Any value other than 1 gives false, including the default 0 and the value 2.
     */
    val isH5Page: Boolean
        get() = isH5 == 1

    fun shouldShowTips(): Boolean = showTips == 1

    companion object {
        // 页面类型常量
        const val PAGE_TYPE_NATIVE = 1  // Native页面
        const val PAGE_TYPE_H5 = 2      // H5页面

        // 素材类型常量
        const val MATERIAL_TYPE_FILTER = 1  // 滤镜
        const val MATERIAL_TYPE_EFFECT = 2  // 特效
        const val MATERIAL_TYPE_TEMPLATE = 3  // 模板

        // 展示位置
        const val DISPLAY_LOCATION_LARGE_PHOTO = "largePhoto"
        const val DISPLAY_LOCATION_ALBUMS = "albums"
    }
}
