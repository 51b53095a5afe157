/*
 * Holds one comment or reply as parsed from JSON, with Gson mapping wire names such as "workID"
 * onto Kotlin properties. It implements the sealed CommentItem, so it can be placed in a list of
 * comment items. Only likeCount and isLike are var, so they can be updated in place after parsing.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName

/**
 * The to-prefixed fields and rootID are nullable, so an entry may omit them. The raw rootID is
 * kept in rootIdInner, and callers read it through getRootId.
 */
data class CommentDetail(
    @SerializedName("workID") val workId: String,
    @SerializedName("replyID") val replyId: String,
    @SerializedName("userID") val userId: String,
    @SerializedName("userName") val userName: String,
    @SerializedName("userAvatar") val userAvatar: String,
    @SerializedName("area") val area: String?,
    @SerializedName("userIP") val userIP: String?,
    @SerializedName("likeCount") var likeCount: Int,
    @SerializedName("isLike") var isLike: Boolean,
    @SerializedName("replyContent") val replyContent: String,
    @SerializedName("replyType") val replyType: String,
    @SerializedName("replyTime") val replyTime: Long,
    @SerializedName("isAuthor") val isAuthor: Boolean,
    @SerializedName("isWorkAuthor") val isWorkAuthor: Boolean?,
    @SerializedName("isSelf") val isSelf: Boolean,
    @SerializedName("replyCount") val replyCount: Int = 0,
    @SerializedName("rootID") val rootIdInner: String?,
    @SerializedName("toReplyID") val toReplyId: String?,
    @SerializedName("toUserID") val toUserId: String?,
    @SerializedName("toUserName") val toUserName: String?,
    @SerializedName("isToAuthor") val isToAuthor: Boolean?,
    @SerializedName("isToSelf") val isToSelf: Boolean?
) : CommentItem {
    // A blank or "0" root id means the comment has no root
    fun getRootId(): String? =
        rootIdInner?.takeIf { it.isNotBlank() && it != "0" }
}
