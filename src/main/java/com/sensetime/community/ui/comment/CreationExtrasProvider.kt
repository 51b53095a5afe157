/*
 * Supplies CreationExtras for a ViewModel lookup. A producer given at construction wins; otherwise
 * the lazily resolved owner's default extras are used, falling back to empty extras.
 */
package com.sensetime.community.ui.comment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 评论页 (`CommentListFragment`) 的 CreationExtras 来源：
 * 优先使用外部提供的值，否则取所有者的默认值。
 */
internal class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The owner delegate is read only when no producer was given, so a supplied producer never
        // forces the owner to be resolved.
        return extrasProducer?.invoke()
            ?: ownerDelegate.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
            }
    }
}
