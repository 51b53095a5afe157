package com.renvizo.preview.dialog.feedback.bean

import com.google.gson.annotations.SerializedName

/**
 * 反馈撤销请求参数
 */
data class FeedbackRevokeRequest(
    /**
     * 反馈项的ID
     */
    @SerializedName("id")
    val id: Long
)
