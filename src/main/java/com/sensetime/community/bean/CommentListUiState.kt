/*
 * Holds the comment screen's state as values: new top-level comments, IDs being deleted, like
 * flags, replies grouped by root ID, and one CommentChildMore row per root ID.
 * updateChildCommentMoreState builds a changed copy of childMoreMap through a caller-supplied
 * edit. It does not touch the state itself, so the caller must put the result into a new state.
 */
package com.sensetime.community.bean

data class CommentListUiState(
    /**
     * 一级评论<初次加载和新增评论>
     */
    val addingItems: List<CommentDetail> = emptyList(),
    /**
     * 待删除评论ID列表
     */
    val deletingItems: List<String> = emptyList(),
    /**
     * 评论点赞状态<评论ID, 点赞状态>映射
     */
    val likeMap: MutableMap<String, Boolean> = mutableMapOf(),
    /**
     * 根评论ID:子评论列表
     */
    val childMap: Map<String, List<CommentChildDetail>> = mapOf(),
    /**
     * 二级评论楼下楼状态<根评论id:子评论楼下楼>
     */
    val childMoreMap: Map<String, CommentChildMore> = mapOf()
) {

    /**
     * Returns a new map. If no entry exists and createIfNotExist is false, the map comes back
     * unchanged.
     */
    fun updateChildCommentMoreState(
        rootReplyId: String?,
        createIfNotExist: Boolean = false,
        deleteIfReplyCountInvalid: Boolean = false,
        onApply: (CommentChildMore) -> Unit,
    ): Map<String, CommentChildMore> {
        val oldChildCommentMore = childMoreMap[rootReplyId]
        val newChildMoreMap = childMoreMap.toMutableMap()
        // A null root ID returns an unchanged copy, even though the lookup above already ran with
        // null.
        if (rootReplyId == null) {
            return newChildMoreMap
        }
        if (oldChildCommentMore == null) {
            if (createIfNotExist) {
                // A new row starts from fixed defaults and onApply edits it before it is stored.
                CommentChildMore(rootReplyId, 0, false, 1, 1, false, false, 0).apply {
                    onApply(this)
                }.run {
                    // With deleteIfReplyCountInvalid, a count at or below zero after onApply drops
                    // the entry. For example, onApply lowering replyCount from 1 to 0 removes the
                    // row.
                    if (deleteIfReplyCountInvalid && replyCount <= 0) {
                        newChildMoreMap.remove(rootReplyId)
                    } else {
                        newChildMoreMap[rootReplyId] = this
                    }
                }
            }
        } else {
            // onApply edits a copy, not the instance still held by this state's childMoreMap.
            oldChildCommentMore.copy().apply(onApply).run {
                if (deleteIfReplyCountInvalid && replyCount <= 0) {
                    newChildMoreMap.remove(rootReplyId)
                } else {
                    newChildMoreMap[rootReplyId] = this
                }
            }
        }
        return newChildMoreMap
    }
}
