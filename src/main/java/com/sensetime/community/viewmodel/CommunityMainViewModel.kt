/*
 * Builds the page set for a community main screen: two fixed fragments with their tab titles, then
 * extra web-view tabs made from server labels. getActivityLabelData posts the fetched tab list, or
 * null on failure, to tabListLiveData. addTabPageData then reads that value and appends one
 * fragment and one label per entry. refresh and restoreData look up fragments by index 0 and 1,
 * which initOrigPageData fills. That call therefore has to come before those methods and before
 * addTabPageData, so that the added tabs start at index 2.
 */
package com.sensetime.community.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.renvizo.base.fragment.BaseFragment
import com.renvizo.common.global.ServerDataGetter
import com.renvizo.network.bean.OperationTag
import com.renvizo.network.bean.TabBean
import com.sensetime.community.R
import com.sensetime.community.base.viewmodel.BaseViewModel
import com.sensetime.community.fragment.CommunityH5WebView
import com.sensetime.community.fragment.CommunityProductFragment
import com.sensetime.community.fragment.FollowMainFragment

class CommunityMainViewModel : BaseViewModel() {
    val mFragmentList = arrayListOf<BaseFragment>()

    /**
     * Holds only the two fixed titles; the added web tabs get no entry here.
     */
    val mTagList = arrayListOf<String>()

    /**
     * Entry i matches fragment i + 2 when initOrigPageData ran first, since both lists grow
     * together in addTabPageData.
     */
    val mLabelList = arrayListOf<TabBean>()

    /**
     * Null means the label fetch failed; an empty list means the server sent no tabs.
     */
    val tabListLiveData = MutableLiveData<List<TabBean>?>()


    fun getActivityLabelData() {
        ServerDataGetter.fetch(
            onSuccess = {
                onActivityLabelSuccess(this, it)
            },
            onFailed = {
                onActivityLabelError(this, it)
            }
        )
    }

    fun refresh(pos: Int) {
        // 关注list 不刷新
        when (pos) {
            1 -> {
                // getOrNull gives null when fewer than two fragments exist, which fails the type
                // check, so nothing is refreshed.
                val fragment = mFragmentList.getOrNull(1)
                if (fragment is CommunityProductFragment) {
                    fragment.refreshData()
                }
            }
        }
    }

    fun restoreData(pos: Int) {
        when (pos) {
            0 -> {
                // As in refresh, a missing or differently typed fragment at the index is skipped
                // silently.
                val fragment = mFragmentList.getOrNull(0)
                if (fragment is FollowMainFragment) {
                    fragment.restoreListPosition()
                }
            }

            1 -> {
                val fragment = mFragmentList.getOrNull(1)
                if (fragment is CommunityProductFragment) {
                    fragment.restoreListPosition()
                }
            }
        }
    }

    /**
     * Appends without clearing, so a second call adds a second pair of fragments and titles.
     */
    fun initOrigPageData(context: Context) {
        mFragmentList.add(FollowMainFragment())
        mFragmentList.add(CommunityProductFragment.newInstance())

        mTagList.add(context.resources.getString(R.string.community_main_interest))
        mTagList.add(context.resources.getString(R.string.community_main_recommend))
    }

    fun addTabPageData() {
        // Reads the current value only; a null or empty list adds nothing. Because postValue
        // delivers later, calling this before the post lands also adds nothing.
        tabListLiveData.value?.takeIf { it.isNotEmpty() }?.forEach { data ->
            CommunityH5WebView.create(
                data.h5Url,
                null,
                true,
                false,
                true
            ).also {
                // The fragment and its label are appended together so their indices stay aligned.
                mFragmentList.add(it as BaseFragment)
                mLabelList.add(data)
            }
        }
    }
}

private fun onActivityLabelSuccess(
    viewModel: CommunityMainViewModel,
    response: OperationTag?
) {
    // postValue hands the list to the main thread later, so observers see it after this returns.
    viewModel.tabListLiveData.postValue(response!!.tabList)
}

private fun onActivityLabelError(viewModel: CommunityMainViewModel, err: Throwable) {
    // Posting null rather than an empty list lets observers tell a failed fetch apart.
    viewModel.tabListLiveData.postValue(null)
}
