/*
 * Gson-mapped menu switch. The JSON keys menu_type and menu_name fill type and name.
 */
package com.renvizo.main.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * status has no annotation, so Gson binds it to a "status" key.
 */
data class SwitchBean(
    // 菜单类型
    @SerializedName("menu_type")
    var type: String = "",

    // 菜单名称
    @SerializedName("menu_name")
    var name: String = "",

    // 开关状态：on-开, off-关
    var status: String = ""
) : Serializable {

    companion object {
        const val STATUS_ON = "on"

        // 状态常量
        const val STATUS_OFF = "off"
    }
}
