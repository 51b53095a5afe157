/*
 * Holds one custom content item of a template as nullable, serializable fields, with a
 * field-by-field copy and a string form that lists every field.
 */
package com.renvizo.preview.utils.border

import java.io.Serializable

/**
 * 存储自定义内容数据类
 */
class FittingCustomParam : Serializable {
    var id: String? = null
    var src: String? = null
    // 文本内容
    var text: String? = null
    var show: Boolean? = null
    // 是否展示开关
    var showSwitch: Boolean? = null
    // 数据类型，取值参照下方的 DATA_TYPE_* 常量
    var dataType: String? = null
    // 是否可编辑
    var editable: Boolean? = null

    /**
     * Copies all seven fields into a new instance. The values are immutable Strings and Booleans,
     * so changing the copy leaves this object unchanged.
     */
    fun copy(): FittingCustomParam {
        val param = FittingCustomParam()
        param.id = this.id
        param.src = this.src
        param.text = this.text
        param.show = this.show
        param.showSwitch = this.showSwitch
        param.dataType = this.dataType
        param.editable = this.editable
        return param
    }

    override fun toString(): String {
        return "FittingCustomParam(id=$id, src=$src, text=$text, show=$show, showSwitch=$showSwitch, dataType=$dataType, editable=$editable)"
    }

    companion object {
        /**
         * These are plain strings stored in dataType, so any comparison must use these exact
         * lowercase values.
         */
        const val DATA_TYPE_SIGN = "sign"
        const val DATA_TYPE_LOGO = "logo"
        const val DATA_TYPE_LOCATION = "location"
        const val DATA_TYPE_DATE = "date"

        // 拍摄参数（包括拍摄参数的开关总控，以及总控内部下面分支逐一描述的开关）
        const val DATA_TYPE_CAMERA_PARAMS = "camera_params"
        const val DATA_TYPE_CAMERA_SHUTTER = "camera_shutter" // 拍摄参数内部 - 快门
        const val DATA_TYPE_CAMERA_FOCAL = "camera_focal" // 拍摄参数内部 - 焦段
        const val DATA_TYPE_CAMERA_ISO = "camera_iso" // 拍摄参数内部 - ISO
        const val DATA_TYPE_DEVICE = "device" // 设备型号
    }
}
