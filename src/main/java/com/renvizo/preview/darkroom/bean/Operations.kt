/*
 * Carries one item's display flags for Gson: red-point and active-tag markers with style strings
 * and raw-string show windows, a VIP type and a handle method code, each defaulting to 0 or null.
 */
package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class Operations(
    @SerializedName("isShowRedPoint") val isShowRedPoint: Int = 0,
    @SerializedName("redPointIcon") val redPointIcon: String? = null,
    @SerializedName("redPointShowStartTime") val redPointShowStartTime: String? = null,
    @SerializedName("redPointShowEndTime") val redPointShowEndTime: String? = null,
    @SerializedName("vipType") val vipType: Int = 0,
    @SerializedName("vipTagStyle") val vipTagStyle: String? = null,
    @SerializedName("handleMethod") val handleMethod: Int = 0,
    @SerializedName("isShowActive") val isShowActive: Int = 0,
    @SerializedName("activeTagStyle") val activeTagStyle: String? = null,
    @SerializedName("activeType") val activeType: String? = null,
    @SerializedName("activeShowStartTime") val activeShowStartTime: String? = null,
    @SerializedName("activeShowEndTime") val activeShowEndTime: String? = null
) : Serializable
