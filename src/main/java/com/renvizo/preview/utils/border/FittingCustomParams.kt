/*
 * Holds all custom content of one template, including its logo flag, time watermark settings and
 * item list, and produces a deep copy of itself.
 */
package com.renvizo.preview.utils.border

import java.io.Serializable

/**
 * 保存单个模板中的自定义内容
 */
class FittingCustomParams : Serializable {
    // 资源key，同时用作缓存文件名
    var resKey: String? = null
    // logo是否被修改
    var isLogoChanged: Boolean = false
    // 当前模版是否带有 filterNameV2
    var hasFilterNameV2: Boolean = false
    // 自定义时间水印时存储的时间毫秒数，默认值为-1
    var customTimeMarkMills: Long = -1
    // 水印时间格式，默认值为-1
    var timeMarkMode: Int = -1
    // 存储单个自定义内容数据类
    var params: ArrayList<FittingCustomParam>? = null

    fun copy(): FittingCustomParams {
        val customParams = FittingCustomParams()
        customParams.resKey = this.resKey
        customParams.isLogoChanged = this.isLogoChanged
        customParams.hasFilterNameV2 = this.hasFilterNameV2
        customParams.customTimeMarkMills = this.customTimeMarkMills
        customParams.timeMarkMode = this.timeMarkMode
        // Each item is copied, so the new list shares no items with this one. A null list stays
        // null in the copy rather than becoming empty.
        this.params?.let { paramsList ->
            val newParamsList = ArrayList<FittingCustomParam>()
            for (param in paramsList) {
                newParamsList.add(param.copy())
            }
            customParams.params = newParamsList
        }
        return customParams
    }

    override fun toString(): String {
        // The params part uses the list's own string form, which prints each item through its
        // toString.
        return "FittingCustomParams(resKey=$resKey, isLogoChanged=$isLogoChanged, hasFilterNameV2=$hasFilterNameV2, customTimeMarkMills=$customTimeMarkMills, timeMarkMode=$timeMarkMode, params=$params)"
    }
}
