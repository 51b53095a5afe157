/*
 * Holds paging state for the child replies under one parent comment, and works out the
 * neighbouring page numbers from currentPage and hasMore.
 */
package com.sensetime.community.bean

data class CommentChildMore(
    val replyId: String,
    var replyCount: Int,
    var expanded: Boolean = false,//是否展开子评论
    var currentPage: Int = 0,//父评论下子评论最后一页的序号
    var totalPage: Int = 0,//父评论下子评论翻页总数
    var hasMore: Boolean = false,//子评论是否有更多页，上拉加载下一页刷新此status
    var loading: Boolean = false,//加载更多状态
    var takeItemCount: Int = 0,//子评论的下一页应该从第几条开始取数据
) : CommentItem {
    companion object {
        const val INIT_PAGE_INDEX = 1
        const val PAGE_CHILDREN_SIZE = 5
    }

    /**
     * Null when hasMore is false, else currentPage + 1; for example, 2 after page 1.
     */
    fun getNextPage() = if (hasMore) currentPage + 1 else null
    /**
     * Null on page 1 or before any page has loaded (currentPage 0).
     */
    fun getPrevPage() = if (currentPage - 1 < INIT_PAGE_INDEX) null else currentPage - 1
    val hasInitPage: Boolean
        get() = currentPage >= INIT_PAGE_INDEX
}
