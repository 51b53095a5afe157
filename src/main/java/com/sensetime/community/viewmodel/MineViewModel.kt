/*
 * Backs the profile screen. It builds a two-tab pager of works and liked items, loads the profile
 * of the current or another user, sends follow requests and checks account status. Network calls
 * run on an io thread and deliver on the main thread, publishing through mUserInfo, mErrorInfo and
 * mFollowState or through callbacks. refresh and deleteWork index mFragmentList by tab position,
 * so initPageData must run first.
 */
package com.sensetime.community.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.renvizo.base.fragment.BaseFragment
import com.renvizo.network.NetworkHolder
import com.sensetime.community.R
import com.sensetime.community.base.viewmodel.BaseViewModel
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.bean.UserInfo
import com.sensetime.community.fragment.CommunityLikeProductFragment
import com.sensetime.community.fragment.CommunityMyProductFragment
import com.sensetime.community.repository.MineRepo
import com.sensetime.community.service.CommunityService
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.DebugLog

class MineViewModel : BaseViewModel() {

    val TAG = "MineViewModel"
    /**
     * Index 0 holds the works fragment and index 1 the liked fragment; refresh and deleteWork cast
     * by this order.
     */
    val mFragmentList = ArrayList<BaseFragment>()
    /**
     * Tab titles, kept in the same order as mFragmentList.
     */
    val mTagList = ArrayList<String>()
    val mUserInfo = MutableLiveData<UserInfo>()
    /**
     * Receives "user data is null" when the profile loaded on the empty-id path is missing or
     * cancelled, or when the server answers 500 with "user is null".
     */
    val mErrorInfo = MutableLiveData<String>()
    val mFollowState = MutableLiveData<Boolean>()

    private val mMineRepo: MineRepo = MineRepo()
    /**
     * Created on first use by postRelationReceive; the other requests go through mMineRepo.
     */
    private val service: CommunityService by lazy {
        NetworkHolder.ServiceFactory.instance.create(CommunityService::class.java)
    }

    /**
     * Appends without clearing, so calling it twice gives four fragments and four titles.
     */
    fun initPageData(context: Context, userId: String) {
        mFragmentList.add(CommunityMyProductFragment.newInstance(userId))
        mFragmentList.add(CommunityLikeProductFragment.newInstance(userId))

        mTagList.add(context.resources.getString(R.string.community_mine_tab_work))
        mTagList.add(context.resources.getString(R.string.community_mine_tab_like))
    }

    /**
     * Posts to the main thread even with zero delay; positions other than 0 and 1 do nothing.
     */
    fun refresh(currentItem: Int) {
        MainThreadUtil.runOnMainThreadDelayed(0, Runnable {
            when (currentItem) {
                0 -> {
                    MainThreadUtil.runOnMainThread(Runnable {
                        (mFragmentList[currentItem] as CommunityMyProductFragment).refreshData()
                    })
                }
                1 -> {
                    (mFragmentList[currentItem] as CommunityLikeProductFragment).refreshData()
                }
            }
        })
    }

    fun deleteWork(workId: String, currentItem: Int) {
        // Only the works tab at position 0 supports deletion; any other position is ignored.
        when (currentItem) {
            0 -> {
                (mFragmentList[currentItem] as CommunityMyProductFragment).deleteWork(workId)
            }
        }
    }

    fun getUserInfo(lifecycleOwner: LifecycleOwner, targetUserID: String) {
        // An empty id takes the requestUerInfo path, which also reports missing or cancelled
        // users; a non-empty id uses requestOtherUerInfo.
        if (TextUtils.isEmpty(targetUserID)) {
            addSubscriber(
                mMineRepo.requestUerInfo(lifecycleOwner, targetUserID)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (!it.isSuccess()) {
                            // Only this status code and message pair is reported; any other
                            // failure ends without updating LiveData.
                            if (it.getStatusCode() == 500 && "user is null" == it.getStatusMessage()) {
                                mErrorInfo.postValue("user data is null")
                            }
                            return@subscribe
                        }
                        // 返回的 data 可能为空
                        val data = it.getData() as UserInfo?
                        data?.let { ui ->
                            // 用户已注销时同样按用户数据为空处理
                            if (ui.isCancelled()) {
                                mErrorInfo.postValue("user data is null")
                            } else {
                                mUserInfo.postValue(it.getData() as UserInfo)
                            }
                        } ?: run {
                            mErrorInfo.postValue("user data is null")
                        }
                    }, {
                        // The message returned by checkNetError is not used, and neither LiveData
                        // changes on a thrown error.
                        NetworkChecker.checkNetError(it, "getUserInfo")
                        DebugLog.log("error", it.message, TAG, null)
                    })
            )
        } else {
            addSubscriber(
                mMineRepo.requestOtherUerInfo(lifecycleOwner, targetUserID)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // For another user, a failed status or null data leaves both LiveData
                        // untouched, and cancellation is not checked.
                        if (!it.isSuccess()) {
                            return@subscribe
                        }
                        val data = it.getData() as UserInfo?
                        data?.let {
                            mUserInfo.postValue(it)
                        }
                    }, {
                        NetworkChecker.checkNetError(it, "getUserInfo")
                        DebugLog.log("error", it.message, TAG, null)
                    })
            )
        }
    }

    fun postRelationReceive(params: RelationReceiveParams) {
        addSubscriber(
            service.postRelationReceive(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Posts true only when the server reports success; a thrown error posts false
                    // below.
                    mFollowState.postValue(it.isSuccess())
                }, {
                    DebugLog.log("error", it?.message, TAG, null)
                    MainThreadUtil.runOnMainThread(Runnable {
                        mFollowState.postValue(false)
                    })
                    NetworkChecker.checkNetError(it, "postRelationReceive")
                })
        )
    }

    /**
     * onSuccess runs on a successful status. onField receives the server message only for code
     * 1090007, or the checkNetError text on a thrown error; any other failure calls neither
     * callback.
     */
    fun requestUserStatus(onSuccess:() -> Unit, onField:(String) -> Unit) {
        addSubscriber(
            mMineRepo.requestUserStatus()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (!it.isSuccess()) {
                        if (it.getStatusCode() == 1090007) {
                            onField(it.getStatusMessage())
                        }
                        return@subscribe
                    }
                    onSuccess()
                }, {
                    onField(NetworkChecker.checkNetError(it, "requestUserStatus"))
                    DebugLog.log("error", it.message, TAG, null)
                })
        )
    }
}
