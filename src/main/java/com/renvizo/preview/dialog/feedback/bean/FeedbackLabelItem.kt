package com.renvizo.preview.dialog.feedback.bean

import com.google.gson.annotations.SerializedName

/**
 * 反馈标签接口返回的单个标签
 */
data class FeedbackLabelItem(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String
) {
    /** 转为弹窗使用的标签（未选中） */
    fun toFeedbackTag(): FeedbackTag = FeedbackTag(id.toString(), name)
}
