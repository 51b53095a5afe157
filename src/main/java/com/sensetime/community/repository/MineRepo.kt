/*
 * Builds RxJava requests for user profiles, profile updates and a user's own and liked works.
 * Methods only shape arguments, such as turning page numbers into strings or packing fields into a
 * map. They return the service Observable for the caller to subscribe to.
 */
package com.sensetime.community.repository

import androidx.lifecycle.LifecycleOwner

import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.base.BaseRepository
import com.sensetime.community.bean.EmptyData
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.UserInfo
import com.sensetime.community.bean.UserStatus
import com.sensetime.community.service.CommunityService

import io.reactivex.Observable

class MineRepo : BaseRepository() {

    /**
     * Resolved through NetworkHolder on every access rather than stored.
     */
    private val service: CommunityService
        get() = NetworkHolder.getInstance().create(CommunityService::class.java)

    fun requestOtherUerInfo(
        lifecycleOwner: LifecycleOwner,
        targetUserID: String
    ): Observable<HttpResponse<UserInfo>> {
        return service.requestOtherUerInfo(targetUserID, targetUserID)
    }

    fun requestUerInfo(
        lifecycleOwner: LifecycleOwner,
        targetUserID: String
    ): Observable<HttpResponse<UserInfo>> {
        return service.requestUerInfo(targetUserID)
    }

    fun updateUserInfo(
        avatarUrl: String,
        desc: String,
        nickName: String
    ): Observable<HttpResponse<EmptyData>> {
        // Sent as a map keyed avatarUrl, desc and nickName, and all three keys are always
        // included.
        return service.updateUserInfo(
            mapOf("avatarUrl" to avatarUrl, "desc" to desc, "nickName" to nickName)
        )
    }

    fun requestUserStatus(): Observable<HttpResponse<UserStatus>> {
        return service.requestUserStatus()
    }

    fun requestMyWorkList(
        lifecycleOwner: LifecycleOwner,
        targetUserID: String,
        pageNo: Int,
        pageSize: Int = 10,
    ): Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>> {

        // Paging values go as strings: pageNo 2 with the default size gives "2" and "10". The two
        // trailing arguments are always null.
        return service.requestMyWorkList(targetUserID, pageNo.toString(), pageSize.toString(), null, null)
    }

    fun requestMyLikeList(
        lifecycleOwner: LifecycleOwner,
        targetUserID: String,
        pageNo: Int,
        pageSize: Int = 10,
    ): Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>> {
        // Same argument shaping as requestMyWorkList, against the like-list endpoint.
        return service.requestMyLikeList(targetUserID, pageNo.toString(), pageSize.toString(), null, null)
    }

}
