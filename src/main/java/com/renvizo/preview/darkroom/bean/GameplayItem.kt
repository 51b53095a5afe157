/*
 * Describes one gameplay entry from JSON, with text and image fields plus an optional nested
 * DarkRoomZip and DarkRoomConfig.
 */
package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both nested objects default to null, so callers must handle entries whose JSON omits them; every
 * other field defaults to an empty string.
 */
@Keep
data class GameplayItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("gameplayId") val gameplayId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("entranceId") val entranceId: String = "",
    @SerializedName("previewImage") val previewImage: String = "",
    @SerializedName("gifImage") val gifImage: String = "",
    @SerializedName("darkRoomZip") val darkRoomZip: DarkRoomZip? = null,
    @SerializedName("darkRoomConfig") val darkRoomConfig: DarkRoomConfig? = null
) : Serializable
