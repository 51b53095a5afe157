/*
 * Carries a work ID, a reply ID and content text, which Gson serializes under the keys workID,
 * replyID and content.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommentCommitReq(
    @SerializedName("workID")
    val workId: String?,
    @SerializedName("replyID")
    val replyId: String?,
    @SerializedName("content")
    val content: String?
) : Serializable
