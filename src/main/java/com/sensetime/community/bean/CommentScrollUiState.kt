/*
 * Holds an optional comment-list scroll position, reply and highlight target; every field defaults
 * to null or false.
 */
package com.sensetime.community.bean

data class CommentScrollUiState(
    val position: Int? = null,
    val type: Int? = null,
    val replyId: String? = null,
    val highlightType: Int? = null,
    val highlightReplyId: String? = null,
    val shouldChildExpand: Boolean = false,
)
