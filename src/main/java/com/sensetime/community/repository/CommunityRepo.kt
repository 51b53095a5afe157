/*
 * Builds RxJava requests for community content: publishing a work, the activity list and the paged
 * recommend feed. Each call returns the service Observable untouched, so subscribing and threading
 * stay with the caller.
 */
package com.sensetime.community.repository

import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.ActivityListBean
import com.sensetime.community.bean.ImageResource
import com.sensetime.community.bean.ImageResourceInfo
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.service.CommunityService

import io.reactivex.Observable

class CommunityRepo {

    /**
     * The getter asks NetworkHolder for a CommunityService on each access, and nothing is cached
     * here.
     */
    private val mService: CommunityService
        get() = NetworkHolder.getInstance().create(CommunityService::class.java)

    fun publishContent(
        title: String,
        description: String,
        activityID: String,
        imageUrls: List<ImageResource>
    ): Observable<HttpResponse<RecommendItemBean>> {
        // Form fields are renamed for the request body: description becomes contentTxt and
        // imageUrls becomes imgList.
        return mService.publishContent(
            ImageResourceInfo(
                title = title,
                contentTxt = description,
                activityID = activityID,
                imgList = imageUrls
            )
        )
    }

    fun geActivityList(): Observable<HttpResponse<ActivityListBean>> {
        return mService.requestActivityList()
    }

    fun getRecommendList(
        page: Int,
        size: Int
    ): Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>> {
        return mService.getRecommendList(page, size)
    }

}
