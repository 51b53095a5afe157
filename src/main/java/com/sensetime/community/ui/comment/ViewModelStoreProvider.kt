package com.sensetime.community.ui.comment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 评论页 (`CommentListFragment`) 的 ViewModelStore 来源。
 *
 * @param ownerDelegate ViewModelStoreOwner 延迟代理
 */
internal class ViewModelStoreProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Reading the lazy value here resolves the owner on first use, not when this provider is
        // built.
        return ownerDelegate.value.viewModelStore
    }
}
