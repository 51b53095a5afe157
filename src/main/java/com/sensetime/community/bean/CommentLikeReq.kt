/*
 * Carries work and reply ids plus an enable flag, with Gson names; Serializable permits Java
 * serialization.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommentLikeReq(
    @SerializedName("workID") val workId: String?,
    @SerializedName("replyID") val replyId: String?,
    @SerializedName("enable") val enable: Boolean
) : Serializable
