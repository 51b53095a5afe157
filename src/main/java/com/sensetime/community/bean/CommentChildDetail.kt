/*
 * Gson-mapped reply under a comment that implements CommentItem, with each field read from the
 * JSON key named in its annotation. Only the like count and like state are mutable; the other
 * fields stay as parsed. rootId normalises the raw root ID, and isReplyToChildComment uses it to
 * tell a reply aimed at another reply from one aimed at the root comment.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName

/**
 * Description: comment response
 */
data class CommentChildDetail(
    /**
     * workID
     */
    @SerializedName("workID")
    val workId: String,

    /**
     * replyID
     */
    @SerializedName("replyID")
    val replyId: String,

    /**
     * user id
     */
    @SerializedName("userID")
    val userId: String,

    /**
     * user name
     */
    @SerializedName("userName")
    val userName: String,

    /**
     * user avatar url
     */
    @SerializedName("userAvatar")
    val userAvatar: String,

    /**
     * area
     */
    @SerializedName("area")
    val area: String?,

    /**
     * userIP
     */
    @SerializedName("userIP")
    val userIP: String?,

    /**
     * like count
     */
    @SerializedName("likeCount")
    var likeCount: Int,

    /**
     * isLike
     */
    @SerializedName("isLike")
    var isLike: Boolean,

    /**
     * replyContent
     */
    @SerializedName("replyContent")
    val replyContent: String,

    @SerializedName("replyType")
    val replyType: String,

    /**
     * publish time
     */
    @SerializedName("replyTime")
    val replyTime: Long,

    /**
     * isAuthor
     */
    @SerializedName("isAuthor")
    val isAuthor: Boolean,

    /**
     * isWorkAuthor
     */
    @SerializedName("isWorkAuthor")
    val isWorkAuthor: Boolean?,

    /**
     * isSelf
     */
    @SerializedName("isSelf")
    val isSelf: Boolean,

    /**
     * reply count
     */
    @SerializedName("replyCount")
    val replyCount: Int = 0,

    @SerializedName("rootID")
    val rootIdInner: String?,

    /**
     * toReplyID
     */
    @SerializedName("toReplyID")
    val toReplyId: String?,

    /**
     * toUserID
     */
    @SerializedName("toUserID")
    val toUserId: String?,

    /**
     * toUserName
     */
    @SerializedName("toUserName")
    val toUserName: String?,

    /**
     * isReplyToAuthor
     */
    @SerializedName("isToAuthor")
    val isToAuthor: Boolean?,

    /**
     * isReplyToSelf
     */
    @SerializedName("isToSelf")
    val isToSelf: Boolean?
) : CommentItem {

    /**
     * A blank, missing or "0" raw root ID becomes null, so callers test only for null; for
     * example, rootIdInner "0" gives null and "42" gives "42".
     */
    val rootId: String?
        get() {
            return if (rootIdInner.isNullOrBlank() || rootIdInner == "0") {
                null
            } else {
                rootIdInner
            }
        }

    fun isReplyToChildComment(): Boolean {
        // True only when a root exists and the reply targets a different comment: rootId "7" with
        // toReplyId "7" gives false, and with "9" gives true; a null root always gives false.
        return rootId != null && rootId != toReplyId
    }
}
