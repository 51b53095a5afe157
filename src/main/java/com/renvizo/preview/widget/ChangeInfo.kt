/*
 * Holds one field change: the data type, field name, old and new values, and optional old and new
 * visibility flags.
 */
package com.renvizo.preview.widget

/**
 * 记录单个字段变化的详细信息
 */
data class ChangeInfo(
    val dataType: String, // 数据类型
    val field: String?, // 变化的字段名称
    val oldValue: Any?,
    val newValue: Any?,
    val oldShow: Boolean? = null, // 旧的显示状态
    val newShow: Boolean? = null  // 新的显示状态
) {
    override fun toString(): String {
        return "ChangeInfo(dataType=$dataType, field=$field, oldValue=$oldValue, newValue=$newValue, oldShow=$oldShow, newShow=$newShow)"
    }
}
