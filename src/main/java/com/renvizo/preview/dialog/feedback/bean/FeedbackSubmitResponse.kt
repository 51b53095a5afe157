package com.renvizo.preview.dialog.feedback.bean

import com.google.gson.annotations.SerializedName

/**
 * 提交反馈任务响应数据
 */
data class FeedbackSubmitResponse(
    @SerializedName("id")
    val id: Long
)
