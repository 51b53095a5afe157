/*
 * Overrides the like flag and like count on comment and child-reply rows with the user's local
 * choice. The count is adjusted relative to the server's flag, so it stays consistent with the
 * server data instead of drifting. "View more" rows pass through unchanged.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem

/**
 * 将本地点赞状态（[likeMap]）叠加到评论列表项上，并相应调整点赞计数，
 * 确保用户点赞操作即时反映在 UI 上，即使接口数据尚未刷新。
 */
internal class LikeStateApplier(private val likeMap: Map<String, Boolean>) :
    suspend (CommentItem) -> CommentItem {
    override suspend fun invoke(it: CommentItem): CommentItem {
        return when (it) {
            is CommentDetail -> {
                // containsKey separates "no local action" from an explicit choice. A key mapped to
                // null counts as not liked.
                if (likeMap.containsKey(it.replyId)) {
                    val like = likeMap[it.replyId] ?: false
                    val isLike = it.isLike
                    val likeCount = it.likeCount
                    // Example: server liked with 10 likes and local false gives not liked with 9.
                    // Server not liked with 10 and local true gives 11. A matching flag leaves the
                    // count at 10.
                    it.copy(
                        isLike = like,
                        likeCount = if (isLike && !like) {
                            likeCount - 1
                        } else if (!isLike && like) {
                            likeCount + 1
                        } else {
                            likeCount
                        }
                    )
                } else {
                    it
                }
            }

            is CommentChildDetail -> {
                // Same rule as for top-level comments, applied to child replies keyed by their own
                // replyId.
                if (likeMap.containsKey(it.replyId)) {
                    val like = likeMap[it.replyId] ?: false
                    val isLike = it.isLike
                    val likeCount = it.likeCount
                    it.copy(
                        isLike = like,
                        likeCount = if (isLike && !like) {
                            likeCount - 1
                        } else if (!isLike && like) {
                            likeCount + 1
                        } else {
                            likeCount
                        }
                    )
                } else {
                    it
                }
            }

            is CommentChildMore -> {
                // This row has no like state, so it is returned as is.
                it
            }
        }
    }
}
