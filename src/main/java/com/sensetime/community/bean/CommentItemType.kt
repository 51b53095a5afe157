/*
 * Three distinct integer codes, starting at 1, that label kinds of comment items.
 */
package com.sensetime.community.bean

object CommentItemType {
    const val TYPE_COMMENT_DETAIL = 1

    const val TYPE_COMMENT_CHILD_DETAIL = 2

    const val TYPE_COMMENT_CHILD_MORE = 3
}
