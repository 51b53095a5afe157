package com.sensetime.community.ui.comment

import androidx.lifecycle.ViewModelStoreOwner

/**
 * 评论页 (`CommentListFragment`) 的 ViewModelStoreOwner 来源。
 *
 * @param ownerProducer ViewModelStoreOwner 生产者函数引用
 */
internal class StoreOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {

    /**
     * The producer is called on every invoke, so each call can return a different owner.
     */
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
