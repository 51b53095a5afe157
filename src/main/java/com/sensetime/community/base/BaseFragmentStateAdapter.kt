/*
 * Feeds a ViewPager2 from a fixed list of fragments that is supplied up front and can be hosted by
 * an activity, a fragment, or a manager with its lifecycle.
 */
package com.sensetime.community.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * FragmentViewPager Adapter
 */
class BaseFragmentStateAdapter : FragmentStateAdapter {
    /**
     * Set once by whichever constructor runs, and read for both the page count and the page
     * fragments.
     */
    private val mFragmentList: List<Fragment>

    constructor(fragmentActivity: FragmentActivity, fragments: List<Fragment>) : super(
        fragmentActivity
    ) {
        mFragmentList = fragments
    }

    constructor(fragment: Fragment, fragments: List<Fragment>) : super(fragment) {
        mFragmentList = fragments
    }

    constructor(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        fragments: List<Fragment>
    ) : super(fragmentManager, lifecycle) {
        mFragmentList = fragments
    }

    /**
     * Returns the list's own fragment instance for each page, so position must be in 0 until size
     * or the list throws an index error.
     */
    override fun createFragment(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getItemCount(): Int {
        return mFragmentList.size
    }
}
