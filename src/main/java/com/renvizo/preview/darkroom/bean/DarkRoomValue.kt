package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 暗房配置值数据类
 *
 * 存储在 DarkRoomConfig 的 Value 字段中（JSON字符串形式）
 * 包含了暗房的基本信息和资源地址
 *
 * @property title 标题
 * @property content 内容描述
 * @property headPic 头部图片地址
 * @property tagPic 标签图片地址
 */
@Keep
data class DarkRoomValue(
    @SerializedName("title")
    val title: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("headPic")
    val headPic: String = "",
    @SerializedName("tagPic")
    val tagPic: String = ""
) : Serializable
