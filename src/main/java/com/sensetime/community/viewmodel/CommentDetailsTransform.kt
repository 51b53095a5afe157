/*
 * Rebuilds the displayed paging stream from server pages plus the local UI state. Each stage is a
 * separate callable class in this package, and their order matters. Queued additions are
 * deduplicated and then prepended. Deletions are applied after that, so an item that is both added
 * and deleted stays hidden. Flattening comes after deletion, so children of a deleted comment
 * never appear. Like state is applied last, so it also reaches the child rows that flattening
 * produced.
 */
package com.sensetime.community.viewmodel

import androidx.paging.PagingData
import androidx.paging.filter
import androidx.paging.flatMap
import androidx.paging.insertHeaderItem
import androidx.paging.map
import com.sensetime.community.bean.CommentListUiState
import com.sensetime.community.bean.CommentItem

/**
 * Has the shape of a combine transform: the current paging data and the UI state in, the displayed
 * paging data out.
 */
internal class CommentDetailsTransform :
    suspend (PagingData<CommentItem>, CommentListUiState) -> PagingData<CommentItem> {
    override suspend fun invoke(
        old: PagingData<CommentItem>,
        uiState: CommentListUiState
    ): PagingData<CommentItem> {
        // Reads all state once up front, so every stage of this pass sees the same snapshot.
        val addingItems = uiState.addingItems
        val deletingItems = uiState.deletingItems
        val likeState = uiState.likeMap
        val childMoreState = uiState.childMoreMap
        val childrenState = uiState.childMap

        val timestamp = System.currentTimeMillis()
        // 变换链：
        // 1. 过滤掉已在待添加列表中的项
        // 2. 将待添加项插入到列表头部
        // 3. 过滤掉正在删除的项（本地乐观删除）
        // 4. flatMap 将顶级评论展开为评论本身、子评论及"查看更多"入口
        // 5. map 叠加本地点赞 UI 状态（点赞图标、点赞数）
        // 对输入流应用转换
        return old.run {
            // 过滤掉在添加列表中存在的项
            filter(AddingItemsFilter(addingItems))
                // 在列表头部插入所有待显示的项
                .run {
                    // insertHeaderItem prepends, so the last item in the queue ends up on top. For
                    // example, addingItems [A, B] yields B, A, followed by the loaded items.
                    var accumulate = this
                    for (commentItem in addingItems) {
                        accumulate = accumulate.insertHeaderItem(item = commentItem)
                    }
                    accumulate
                }
                // 过滤掉正在执行乐观删除的项，防止已删项重新出现在 UI 中
                .filter(DeletingItemsFilter(deletingItems))
                // 将顶级评论展开为评论及其子评论、"查看更多"入口
                .flatMap(
                    ChildrenFlattener(
                        childMoreState,
                        timestamp,
                        childrenState
                    )
                )
                // 应用本地点赞状态到每个评论项
                .map(LikeStateApplier(likeState))
        }
    }
}
