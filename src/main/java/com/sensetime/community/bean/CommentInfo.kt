/*
 * Carries a work's total comment count and an optional root id, with Gson field names.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName

data class CommentInfo(
    @SerializedName("workID") val workId: String,
    @SerializedName("totalCommentCount") val totalCommentCount: Int,
    @SerializedName("rootID") val rootId: String?
)
