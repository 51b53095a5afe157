package com.sensetime.community.ui.comment

import androidx.fragment.app.Fragment

/**
 * 评论页 (`CommentListFragment`) 的 ViewModel 所有者来源，返回页面自身。
 *
 * @param fragment 自身 fragment 引用
 */
internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {

    /**
     * Always returns the fragment given at construction, making the fragment its own owner.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
