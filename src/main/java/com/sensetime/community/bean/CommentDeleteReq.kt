/*
 * Carries a work ID and a reply ID, which Gson serializes under the keys workID and replyID.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommentDeleteReq(
    @SerializedName("workID")
    val workId: String?,
    @SerializedName("replyID")
    val replyId:String?
):Serializable
