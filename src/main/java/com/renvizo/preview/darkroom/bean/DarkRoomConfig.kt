package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import cn.fly.commons.LogHelpers
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 暗房配置数据类
 *
 * @property id 记录ID
 * @property type 类型标识
 * @property code 暗房编码
 * @property name 暗房名称
 * @property desc 描述信息
 * @property valueType 值类型
 * @property value 配置值（JSON字符串）
 * @property createTime 创建时间
 */
@Keep
data class DarkRoomConfig(
    @SerializedName("ID")
    val id: Long = 0,
    @SerializedName("Type")
    val type: String = "",
    @SerializedName("Code")
    val code: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Desc")
    val desc: String = "",
    @SerializedName("ValueType")
    val valueType: Int = 0,
    @SerializedName("Value")
    val value: String = "",           // JSON字符串，需要解析为 DarkRoomValue
    @SerializedName("CreateTime")
    val createTime: String = ""
) : Serializable {
    /**
     * 解析 value JSON 字符串为 DarkRoomValue 对象
     *
     * @return 解析后的配置值对象，value 为空或解析失败时返回null
     */
    fun getParsedValue(): DarkRoomValue? {
        // Any Gson failure on malformed JSON is caught and logged, so callers get null instead of
        // an exception.
        try {
            // An empty value skips parsing and returns null, the same as a parse failure.
            if (value.isNotEmpty()) {
                // A fresh Gson instance is built on every call; fields missing from the JSON keep
                // whatever Gson assigns, not necessarily the Kotlin defaults.
                return Gson().fromJson(value, DarkRoomValue::class.java)
            }
        } catch (e: Exception) {
            LogHelpers.logError("解析 Value 失败: ", value, "DarkRoomConfig", e)
        }
        return null
    }
}
