/*
 * Wraps a JSON list of GameplayItem entries together with a remainingCount integer.
 */
package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Missing keys yield zero and an empty list rather than null.
 */
@Keep
data class GameplayListResponse(
    @SerializedName("remainingCount") val remainingCount: Int = 0,
    @SerializedName("list") val list: List<GameplayItem> = emptyList()
) : Serializable
