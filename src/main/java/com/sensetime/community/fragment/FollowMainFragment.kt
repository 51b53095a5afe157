/*
 * Shows a two-page pager with a follow-records page first and a recommended-users page second.
 * Whenever the records page reports empty, the pager jumps to the recommendations. A refresh from
 * the recommendations page also refreshes the records page. Resume and pause send begin/end
 * tracking events, and resume reloads records that came back empty.
 */
package com.sensetime.community.fragment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.sensetime.community.R
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.base.fragment.BaseDBFragment
import com.sensetime.community.databinding.CommunityFragmentFollowMainBinding
import util.log
import util.trackEvent

class FollowMainFragment : BaseDBFragment<CommunityFragmentFollowMainBinding>() {

  companion object {
    private const val TAG = "FollowMainFragment"
  }

  override fun getContentView(): Int {
    return R.layout.community_fragment_follow_main
  }

  private var recordsFragment: FollowRecordsFragment? = null

  override fun initView() {

    val recordsFragment = FollowRecordsFragment()

    // Hooking the child's onCreate means followViewModel is read only once that child exists;
    // updates are tied to this fragment's view lifecycle.
    recordsFragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        recordsFragment.followViewModel.getRecordsEmpty().observe(viewLifecycleOwner) {
          if (it) {
            // Index 1 is the recommendation page, following the list order passed to the adapter
            // below.
            mViewDataBinding.followViewPager.setCurrentItem(1, false)
          } else {
            mViewDataBinding.followViewPager.setCurrentItem(0, false)
          }
        }
      }
    })

    val attentionListFragment = FollowRecommendUserFragment().apply {
      reportPageId = "followPage_user"
      inWorkRecommend = true
    }

    attentionListFragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        // Assigned at the child's onCreate; the records refresh is skipped while that fragment is
        // not added.
        attentionListFragment.onRefresh = {
          if (recordsFragment.isAdded) {
            recordsFragment.doOnRefreshData()
          }
        }
      }
    })

    mViewDataBinding.followViewPager.adapter =
      BaseFragmentStateAdapter(this, listOf(recordsFragment, attentionListFragment))

    // Stored so onResume and restoreListPosition can reach it; stays null until initView runs.
    this.recordsFragment = recordsFragment
  }

  override fun onPause() {
    super.onPause()
    log(TAG, "onPause: $this", null)
    trackEvent("followPage_endTime")
  }

  override fun onResume() {
    super.onResume()
    log(TAG, "onResume: $this", null)
    // Reload the records when the last load came back empty
    recordsFragment?.let {
      // Comparing with true skips a null value, so nothing reloads before the first load reports.
      if (it.isAdded && it.followViewModel.getRecordsEmpty().value == true) {
        log(TAG, "refreshData for empty: ${this@FollowMainFragment}", null)
        it.viewModel.refreshData(it)
      }
    }
    trackEvent("followPage_beginTime")
  }

  /**
   * Does nothing if the records fragment is missing or not added.
   */
  fun restoreListPosition() {
    recordsFragment?.let {
      if (it.isAdded) {
        it.restoreListPosition()
      }
    }
  }
}
