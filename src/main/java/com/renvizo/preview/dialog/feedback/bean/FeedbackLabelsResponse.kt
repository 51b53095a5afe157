package com.renvizo.preview.dialog.feedback.bean

import com.google.gson.annotations.SerializedName

/**
 * 反馈标签列表响应数据
 */
data class FeedbackLabelsResponse(
    @SerializedName("list")
    val list: List<FeedbackLabelItem>
)
