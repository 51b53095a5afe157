/*
 * Looks up the fragments behind ViewPager2 pages through the SlidePagerAdapter's position-keyed
 * store, and gives access to the current page's image view and transition name for shared-element
 * animation. The getters always resolve the current page from viewPager.currentItem through the
 * adapter. The currentFragment field is set or cleared alongside adapter updates, but the getters
 * do not read it.
 */
package com.sensetime.community.utils

import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.sensetime.community.adapter.SlidePagerAdapter
import com.sensetime.community.fragment.CommunityClipPreviewFragment

class ViewPagerFragmentManager(
    private val viewPager: ViewPager2,
    private val adapter: SlidePagerAdapter
) {

    // 当前显示的Fragment引用
    private var currentFragment: CommunityClipPreviewFragment? = null

    /**
     * 获取当前显示的Fragment
     */
    fun getCurrentFragment(): CommunityClipPreviewFragment? {
        val currentPosition = viewPager.currentItem
        return adapter.getFragment(currentPosition)
    }

    /**
     * 获取当前显示的图片ImageView（用于共享元素动画）
     */
    fun getCurrentImageView(): ImageView? {
        // Returns null when the adapter holds no fragment for the current position, or when that
        // fragment returns none.
        return getCurrentFragment()?.getImageView()
    }

    /**
     * 获取当前显示图片的 transitionName（用于共享元素动画）
     */
    fun getCurrentImageViewTransitionName(): String? {
        return getCurrentFragment()?.getImageViewTransitionName()
    }

    /**
     * 根据位置获取Fragment
     */
    fun getFragment(position: Int): CommunityClipPreviewFragment? {
        return adapter.getFragment(position)
    }

    /**
     * 清理指定位置的Fragment
     */
    fun clearFragment(position: Int) {
        adapter.removeFragment(position)
        if (position == viewPager.currentItem) {
            // The cached reference is cleared only when the removed position is the one on screen.
            currentFragment = null
        }
    }

    /**
     * 清理所有Fragment
     */
    fun clearAllFragments() {
        adapter.clearAllFragments()
        currentFragment = null
    }

    /**
     * 更新Fragment引用
     */
    fun updateFragment(position: Int, fragment: CommunityClipPreviewFragment?) {
        // A null fragment is ignored and does not remove the stored one.
        if (fragment != null) {
            adapter.updateFragment(position, fragment)
            // 如果更新的是当前显示的Fragment，也更新当前引用
            if (position == viewPager.currentItem) {
                currentFragment = fragment
            }
        }
    }
}
