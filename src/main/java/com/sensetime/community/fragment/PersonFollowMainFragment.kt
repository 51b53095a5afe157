/*
 * Hosts a two-page follow view pager for a profile, with the followers list on page 0 and
 * recommended users on page 1. initView builds both child fragments with shared report extras.
 * Once each child is created, it observes the followers view model so the host activity's tab
 * shows the total count, the viewer's own list opens on a page chosen by that count, and
 * refreshing recommendations reloads followers. Resume and pause report begin and end events for
 * the profile id.
 */
package com.sensetime.community.fragment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.sensetime.community.FollowersAndFansActivity
import com.sensetime.community.R
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.base.fragment.BaseDBFragment
import com.sensetime.community.databinding.CommunityFragmentFollowMainBinding
import com.sensetime.login.KLoginUtils
import logging.Logger2

class PersonFollowMainFragment : BaseDBFragment<CommunityFragmentFollowMainBinding>() {

    companion object {
        private const val TAG = "PersonFollowMainFragment"
        private const val RECOMMEND_USER_COUNT_LIMIT = 10
    }

    /**
     * Kept after initView so onResume can reach the followers page.
     */
    private var followersFragment: PersonFollowersFragment? = null
    /**
     * Must be set before initView, which copies it into the followers page; null or empty means
     * the logged-in user.
     */
    var targetUserId: String? = null


    /**
     * Paired with reportResumeEvent; both resolve the same profile id, so begin and end events
     * match.
     */
    private fun reportPauseEvent() {
        var profileId = ""
        if (targetUserId.isNullOrEmpty()) profileId = KLoginUtils.getUserId()
        else {
            profileId = targetUserId!!
        }
        androidx.paging.AppHelpers.reportEvent("profileid", profileId, "profileFollowPage_endTime")
    }

    private fun reportResumeEvent() {
        var profileId = ""
        if (targetUserId.isNullOrEmpty()) profileId = KLoginUtils.getUserId()
        else {
            profileId = targetUserId!!
        }
        androidx.paging.AppHelpers.reportEvent("profileid", profileId, "profileFollowPage_beginTime")
    }

    override fun initView() {
        // The elvis branch is only reached when targetUserId is non-empty, so it never yields the
        // empty string here.
        val profileId = if (targetUserId.isNullOrEmpty()) KLoginUtils.getUserId() else targetUserId ?: ""
        val reportExtras = mapOf("profileid" to profileId)
        val followersFragment = PersonFollowersFragment().also {
            it.targetUserId = targetUserId
            it.reportExtras = reportExtras
        }
        // Observers attach in the child's onCreate but use this fragment's view lifecycle, so they
        // stop when the host view is destroyed.
        followersFragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Only pick the start tab automatically on the current user's own follow list
                if (targetUserId.isNullOrEmpty() || targetUserId == KLoginUtils.getUserId()) {
                    followersFragment.viewModel.totalRecordCount.observe(viewLifecycleOwner) { count ->
                        selectTabForCount(this@PersonFollowMainFragment, count)
                    }
                }
                followersFragment.viewModel.totalRecordCount.observe(viewLifecycleOwner) { count ->
                    updateHostTabCount(this@PersonFollowMainFragment, count)
                }
            }
        })
        val attentionListFragment = FollowRecommendUserFragment().also {
            it.reportPageId = "profileFollowPage_recommendUser"
            it.reportExtras = reportExtras
        }
        attentionListFragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Each emission replaces onRefresh, so only one refresh callback is active at a
                // time.
                followersFragment.viewModel.recommendAttentions.observe(viewLifecycleOwner) { recommendList ->
                    setRecommendRefreshCallback(attentionListFragment, followersFragment, recommendList)
                }
            }
        })

        mViewDataBinding.followViewPager.adapter = BaseFragmentStateAdapter(
            this,
            listOf(
                followersFragment,
                attentionListFragment
            )
        )
        this.followersFragment = followersFragment
    }

    private fun updateHostTabCount(person: PersonFollowMainFragment, totalCount: Int) {
        val hostContext = person.context
        // Outside FollowersAndFansActivity the count is dropped.
        if (hostContext is FollowersAndFansActivity) {
            hostContext.updateTabTextCount(totalCount, null)
        }
    }

    private fun selectTabForCount(person: PersonFollowMainFragment, totalCount: Int) {
        // Counts up to and including the limit open recommendations: 10 selects page 1, 11 selects
        // page 0.
        if (totalCount <= RECOMMEND_USER_COUNT_LIMIT) {
            // Passing false jumps without a scroll animation.
            person.mViewDataBinding.followViewPager.setCurrentItem(1, false)
        } else {
            person.mViewDataBinding.followViewPager.setCurrentItem(0, false)
        }
    }

    private fun setRecommendRefreshCallback(
        attentionListFragment: FollowRecommendUserFragment,
        followersFragment: PersonFollowersFragment,
        recommendList: List<*>
    ) {
        attentionListFragment.onRefresh = {
            if (followersFragment.isAdded) {
                followersFragment.refreshData()
            }
        }
    }

    override fun getContentView(): Int = R.layout.community_fragment_follow_main


    override fun onResume() {
        super.onResume()
        Logger2.log(TAG, "onResume: $this", null)
        // Page 1 is recommendations; reloading followers here re-emits the count and can move the
        // pager.
        if (followersFragment != null && followersFragment!!.isAdded && mViewDataBinding.followViewPager.currentItem == 1) {
            Logger2.log(TAG, "refreshData for empty: $this", null)
            followersFragment!!.viewModel.refreshData(followersFragment!!)
        }
        reportResumeEvent()
    }


    override fun onPause() {
        // Reported before super.onPause so the end event precedes base-class pause handling.
        reportPauseEvent()
        super.onPause()
        Logger2.log(TAG, "onPause: $this", null)
    }

}
