/*
 * Serializable camera function entry with weight, supported capture modes and an outer-layer
 * visibility flag; the companion constants list the mode and flag values.
 */
package com.renvizo.network.bean

import java.io.Serializable

data class CameraFuncConfig(
    val id: Long? = 0,
    val name: String? = "",
    val configKey: String? = "",
    val icon: String? = null,
    val weight: Int? = 0,
    val supportModes: List<Int>? = null,
    val isVisible: Int? = 0
) : Serializable {
    companion object {
        const val SUPPORT_MODE_VIDEO = 0  // 支持录像
        const val SUPPORT_MODE_PHOTO = 1  // 支持照相
        const val SUPPORT_MODE_LIVE = 2   // 支持直播

        const val IS_VISIBLE_OUT_YES = 1 //模块功能是否在外层显示
        const val IS_VISIBLE_OUT_NO = 0
    }
}
