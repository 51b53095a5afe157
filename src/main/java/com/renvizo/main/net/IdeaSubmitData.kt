package com.renvizo.main.net

import com.google.gson.annotations.SerializedName

/**
 * 用于“意见提交”接口响应
 */
data class IdeaSubmitData(
    @SerializedName("id")
    val id: String?
)
