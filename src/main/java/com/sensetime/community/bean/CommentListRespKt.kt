/*
 * Extension helpers that read fields from the three CommentItem kinds in one flat list. A
 * CommentDetail is a top-level comment, a CommentChildDetail is a reply, and a CommentChildMore is
 * a row with none of the user fields. Each getter returns null for that row or a null item. The
 * index functions search the list by root or by kind plus ID, returning -1 when nothing matches.
 */
package com.sensetime.community.bean

import android.content.Context

import com.sensetime.community.R

/**
 * A reply resolves to its rootId, so it finds the index of its parent CommentDetail. For example,
 * a child with rootId "r1" finds the CommentDetail whose replyId is "r1". Only CommentDetail
 * entries can match.
 */
fun List<CommentItem>.indexOfRootComment(item: CommentItem?): Int {
    val rootReplyId = item.getRootCommentReplyIdOrNull() ?: return -1
    return indexOfFirst {
        it is CommentDetail && it.replyId == rootReplyId
    }
}


/**
 * With [strict], a [CommentChildMore] yields no reply ID.
 */
fun CommentItem?.getReplyIdOrNull(strict: Boolean): String? = when (this) {
    is CommentDetail -> replyId
    is CommentChildDetail -> replyId
    is CommentChildMore -> if (!strict) replyId else null
    null -> null
}

/**
 * The root ID is the comment's own replyId for a CommentDetail, rootId for a reply, and the row's
 * replyId for a CommentChildMore.
 */
fun CommentItem?.getRootCommentReplyIdOrNull(): String? = when (this) {
    is CommentDetail -> replyId
    is CommentChildDetail -> rootId
    is CommentChildMore -> replyId
    null -> null
}

fun CommentItem?.getUserNameOrNull(): String? = when (this) {
    is CommentDetail -> userName
    is CommentChildDetail -> userName
    is CommentChildMore -> null
    null -> null
}

/**
 * Null whenever getUserNameOrNull is null, so a CommentChildMore or null item gets no reply hint.
 */
fun CommentItem?.getReplyHintOrNull(context: Context) =
    getUserNameOrNull()?.let { context.getString(R.string.community_text_comment_input_hint_reply_to, it) }

fun CommentItem?.getUserIdOrNull(): String? = when (this) {
    is CommentDetail -> userId
    is CommentChildDetail -> userId
    is CommentChildMore -> null
    null -> null
}

fun CommentItem?.getWorkIdOrNull(): String? = when (this) {
    is CommentDetail -> workId
    is CommentChildDetail -> workId
    is CommentChildMore -> null
    null -> null
}

fun CommentItem?.getLikeStateOrNull(): Boolean? = when (this) {
    is CommentDetail -> isLike
    is CommentChildDetail -> isLike
    is CommentChildMore -> null
    null -> null
}

/**
 * Looks for item whose type equals [type] and reply ID equals [replyId].
 */
fun List<CommentItem>.indexOfCommentItem(type: Int?, replyId: String?, fast: Boolean = true): Int {
    // With fast set, a null type or replyId returns -1 without scanning. Without it, nulls are
    // compared like any other value.
    if (fast) {
        if (type == null) return -1
        if (replyId == null) return -1
    }
    return indexOfFirst {
        // Both the kind and the ID must match, so a top-level comment and a reply that share a
        // replyId are not confused.
        when (it) {
            // 一级评论、二级评论、二级楼中楼
            is CommentDetail -> type == CommentItemType.TYPE_COMMENT_DETAIL && it.replyId == replyId
            is CommentChildDetail -> type == CommentItemType.TYPE_COMMENT_CHILD_DETAIL && it.replyId == replyId
            is CommentChildMore -> type == CommentItemType.TYPE_COMMENT_CHILD_MORE && it.replyId == replyId
        }
    }
}

/**
 * Carries every shared field over, including rootIdInner, so the result keeps whatever root link
 * the detail already had.
 */
fun CommentDetail.toCommentChildDetail() = CommentChildDetail(
    workId = workId,
    replyId = replyId,
    userId = userId,
    userName = userName,
    userAvatar = userAvatar,
    area = area,
    userIP = userIP,
    likeCount = likeCount,
    isLike = isLike,
    replyContent = replyContent,
    replyType = replyType,
    replyTime = replyTime,
    isAuthor = isAuthor,
    isWorkAuthor = isWorkAuthor,
    isSelf = isSelf,

    replyCount = replyCount,
    rootIdInner = rootIdInner,
    toReplyId = toReplyId,
    toUserId = toUserId,
    toUserName = toUserName,
    isToAuthor = isToAuthor,
    isToSelf = isToSelf
)
