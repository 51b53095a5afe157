package com.renvizo.preview.dialog.feedback.bean

/**
 * 反馈标签数据类
 */
data class FeedbackTag(
    val id: String,
    val name: String,
    var isSelected: Boolean = false
)
