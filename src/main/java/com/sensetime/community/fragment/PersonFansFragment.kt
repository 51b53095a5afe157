/*
 * Shows a refreshable list of the users who follow a profile, with loading handled by
 * PersonFansViewModel. initView copies targetUserId into the view model, starts the first load,
 * and passes the total count to a hosting FollowersAndFansActivity. A matching FollowEvent only
 * sets a flag, and the reload happens on the next onResume, so follow changes made on other
 * screens show up when the user comes back. Time on page and item exposure follow the lifecycle;
 * the profile id used in reports falls back to the logged-in user's id when targetUserId is null
 * or empty.
 */
package com.sensetime.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.paging.AppHelpers
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.FollowersAndFansActivity
import com.sensetime.community.R
import com.sensetime.community.adapter.FollowUserAdapter
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.event.FollowEvent
import com.sensetime.community.ui.common.fragment.RefreshListFragment
import com.sensetime.community.viewmodel.PersonFansViewModel
import com.sensetime.login.KLoginUtils
import logging.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonFansFragment : RefreshListFragment<RecommendUser>() {

    private val personViewModel by viewModels<PersonFansViewModel>()

    /**
     * Read when the adapter is created and copied into the view model in initView, so it has to be
     * set before the view is built; later changes do not reach the view model.
     */
    var targetUserId: String? = null  // 当前页面为谁的页面

    override fun createAdapter(): BaseQuickAdapter<RecommendUser, BaseViewHolder> {
        // Follow and unfollow taps from the adapter go to postRelationReceive, which gets the
        // success and failure callbacks unchanged.
        val followUserAdapter = FollowUserAdapter(
            { params, successCall, failedCall ->

                personViewModel.postRelationReceive(params, successCall, failedCall)
            },
        ).apply {
            reportPageId = "profileFansPage_user"
            var profileid = if (!targetUserId.isNullOrEmpty()) targetUserId.orEmpty() else KLoginUtils.getUserId()
            // The profile id is worked out once here, so the extras keep the value targetUserId
            // had when the adapter was created.
            reportExtras = mapOf("profileid" to profileid)
            checkResume = true
        }
        // 需要加入生命周期，主动暂停曝光统计
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            // Only resume and pause do any work; the other overrides just call super.
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                followUserAdapter.onResume()
            }

            override fun onPause(owner: LifecycleOwner) {
                followUserAdapter.onPause()
                super.onPause(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

        })
        return followUserAdapter

    }

    override val emptyViewText: CharSequence
        get() {
        context?.let {
            it.resources?.let {
                var tip = ""
                // The guest text is shown only for a non-empty targetUserId that differs from the
                // logged-in user; a null, empty or own id gets the owner's text.
                if (!targetUserId.isNullOrEmpty() && targetUserId != KLoginUtils.getUserId()) {
                    tip = it.getString(R.string.community_person_fans_empty_guest)
                } else {
                    tip = it.getString(R.string.community_person_fans_empty)
                }
                if (tip != null) {
                    return tip
                }
            }
        }
        // Reached when there is no context or no resources, giving an empty string.
        return ""
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun initView(rootView: View, inflater: LayoutInflater) {
        super.initView(rootView, inflater)
        LogUtil.log(TAG, "initView", null)
        personViewModel.targetUserID = targetUserId
        personViewModel.refreshData(this)
        // 订阅ViewModel的状态变化
        personViewModel.observeStateAction(this)

        // The count is only forwarded when the host context is a FollowersAndFansActivity; in any
        // other host it is dropped.
        personViewModel.totalRecordCount.observe(this) {
            val act = context;
            if (act is FollowersAndFansActivity) {
                act.updateTabTextCount(null, it)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check stops a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private var fansDataChanged = false

    /**
     * Delivered on the main thread, the same thread onResume reads the flag on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowEvent(event: FollowEvent) {
        LogUtil.log(TAG, "onFollowEvent: $event", null)
        // Events for other users or with an empty toUserId are ignored, and when targetUserId is
        // null no event can match.
        if (event.toUserId.isNotEmpty() && event.toUserId == targetUserId) {
            fansDataChanged = true
        }
    }

    override fun onPause() {
        // The leave-time event is sent before the fragment finishes pausing.
        reportPauseEvent()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (fansDataChanged) {
            // The flag is cleared before reloading, so several events received while away cause
            // just one refresh.
            fansDataChanged = false
            refreshData()
        }
        // The begin-time event follows any reload, so it is sent on every resume.
        reportResumeEvent()
    }

    /**
     * Reloads the first page; onResume calls it after a matching follow event.
     */
    fun refreshData() {
        personViewModel.refreshData(this)
    }

    override val viewModel: PersonFansViewModel
        get() {
        return personViewModel
    }


    private fun reportPauseEvent() {
        var profileid = if (!targetUserId.isNullOrEmpty()) targetUserId.orEmpty() else KLoginUtils.getUserId()
        AppHelpers.reportEvent("profileid",profileid ,"profileFansPage_leaveTime")

    }

    private fun reportResumeEvent() {
        var profileid = if (!targetUserId.isNullOrEmpty()) targetUserId.orEmpty() else KLoginUtils.getUserId()
        AppHelpers.reportEvent("profileid", profileid, "profileFansPage_beginTime")
    }
    companion object {

        private const val TAG = "FollowRecordsFragment"
    }


}
