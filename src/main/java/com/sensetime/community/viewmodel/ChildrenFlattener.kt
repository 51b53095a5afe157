/*
 * Maps one paged item to the rows shown for it, for use with PagingData.flatMap. Child-reply state
 * lives in childMoreMap and childMap, both keyed by the parent's replyId. Only CommentDetail items
 * produce rows. timestamp only tags the debug log so that lines from one transform pass can be
 * grouped.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.utils.Logger

/**
 * 将子评论列表和"查看更多"入口展开到顶级评论之后，生成用于列表展示的扁平结构。
 * 已展开时插入前 takeItemCount 条子评论及"查看更多"入口，未展开时仅追加"查看更多"入口；
 * 非顶级评论项返回空列表。
 */
internal class ChildrenFlattener(
    private val childMoreMap: Map<String, CommentChildMore>,
    private val timestamp: Long,
    private val childMap: Map<String, List<CommentChildDetail>>
) : suspend (CommentItem) -> Iterable<CommentItem> {
    override suspend fun invoke(commentItem: CommentItem): Iterable<CommentItem> {
        return when (commentItem) {
            is CommentDetail -> {
                val childMore = childMoreMap[commentItem.replyId]
                Logger.d(
                    "commentDetails[${timestamp}], commentItem=${commentItem}\n" +
                            "childMore=${childMore}\n" +
                            "children=${childMap[commentItem.replyId]}"
                )
                // With no "view more" entry for this replyId, the comment stands alone and no
                // children are looked up.
                if (childMore == null) {
                    listOf(commentItem)
                } else if (!childMore.expanded) {
                    listOf(commentItem, childMore)
                } else {
                    buildList {
                        add(commentItem)
                        // For example, with 5 children and takeItemCount 2 the result is [comment,
                        // c1, c2, more]. If childMap has no list for the key, the result is
                        // [comment, more].
                        childMap[commentItem.replyId]
                            ?.take(childMore.takeItemCount)
                            ?.also { addAll(it) }
                        // Added after the children so the entry always closes the comment's block.
                        add(childMore)
                    }
                }
            }

            else -> emptyList()
        }
    }
}
