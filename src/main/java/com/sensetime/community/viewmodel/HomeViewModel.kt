/*
 * Holds the two home tabs, community at index 0 and the user's own page at index 1, and forwards
 * refresh, restore and page-change calls to them by position. initPageData must run before any
 * other method, because each one indexes the list directly.
 */
package com.sensetime.community.viewmodel

import androidx.lifecycle.ViewModel
import com.renvizo.base.fragment.BaseFragment
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.fragment.CommunityMainFragment
import com.sensetime.community.fragment.MineFragment

class HomeViewModel : ViewModel() {
    @JvmField
    val mFragmentList: ArrayList<BaseFragment> = ArrayList()

    /**
     * A second call appends two more fragments, while indexes 0 and 1 still point at the first
     * pair.
     */
    fun initPageData(subPos: Int, isFromPush: Boolean) {
        mFragmentList.add(CommunityMainFragment.newInstance(subPos, isFromPush) as BaseFragment)
        mFragmentList.add(MineFragment.newInstance(UserRelationship()) as BaseFragment)
    }

    /**
     * Positions other than 0 and 1 are ignored.
     */
    fun refreshData(position: Int) {
        when (position) {
            0 -> (mFragmentList[0] as CommunityMainFragment).refreshData()
            1 -> (mFragmentList[1] as MineFragment).refreshData()
        }
    }

    fun restoreData() {
        (mFragmentList[0] as CommunityMainFragment).restoreData()
    }

    fun changePager(position: Int, subPos: Int) {
        when (position) {
            0 -> (mFragmentList[0] as CommunityMainFragment).changePage(subPos)
        }

    }

    fun getMFragmentList(): ArrayList<BaseFragment> {
        return mFragmentList
    }

}
