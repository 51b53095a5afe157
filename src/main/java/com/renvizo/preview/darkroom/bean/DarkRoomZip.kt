/*
 * Holds one resource entry parsed from JSON by Gson: identifiers, display text and image fields, a
 * url with its md5, nullable depends and subFilters strings, an optional nested Operations object
 * and several integer status fields.
 */
package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class DarkRoomZip(
    @SerializedName("id") val id: String = "",
    @SerializedName("key") val key: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("switchIcon") val switchIcon: String = "",
    @SerializedName("icon") val icon: String = "",
    @SerializedName("h5Url") val h5Url: String = "",
    @SerializedName("h5Content") val h5Content: String? = null,
    @SerializedName("url") val url: String = "",
    @SerializedName("headPic") val headPic: String? = null,
    @SerializedName("md5") val md5: String = "",
    @SerializedName("depends") val depends: String? = null,
    @SerializedName("operations") val operations: com.renvizo.preview.darkroom.bean.Operations? = null,
    @SerializedName("userPackageIds") val userPackageIds: List<String> = emptyList(),
    @SerializedName("status") val status: Int = 0,
    @SerializedName("newUserFrequent") val newUserFrequent: Int = 0,
    @SerializedName("aiFilterDescription") val aiFilterDescription: String? = null,
    @SerializedName("deviceResourceType") val deviceResourceType: Int = 0,
    @SerializedName("subFilters") val subFilters: String? = null
) : Serializable
