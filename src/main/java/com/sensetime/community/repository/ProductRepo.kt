/*
 * Builds RxJava requests for a single work and the work feed: detail lookup, liking, following the
 * author, deletion and paged listing. Each method wraps its arguments in the shape the service
 * expects and returns the Observable unchanged.
 */
package com.sensetime.community.repository

import androidx.lifecycle.LifecycleOwner

import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.base.BaseRepository
import com.sensetime.community.bean.EmptyData
import com.sensetime.community.bean.LikeReceiveParams
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.RelationReceiveData
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.service.CommunityService

import io.reactivex.Observable

class ProductRepo : BaseRepository() {

    /**
     * Obtained from NetworkHolder on every access, not cached.
     */
    private val service: CommunityService
        get() = NetworkHolder.getInstance().create(CommunityService::class.java)

    fun fetchWorkDetail(workID: String, sourceFrom: String): Observable<HttpResponse<WorkDetail>> {
        return service.requestWorkDetail(workID, sourceFrom)
    }

    fun postLike(workID: String, enable: Boolean): Observable<HttpResponse<String>> {
        // The work ID and enable flag travel together in one LikeReceiveParams body.
        return service.postLike(LikeReceiveParams(workID, enable))
    }

    fun postRelation(toUserID: String, enable: Boolean): Observable<HttpResponse<RelationReceiveData>> {
        return service.postRelationReceive(RelationReceiveParams(toUserID, enable))
    }

    fun deleteWork(workId: String): Observable<HttpResponse<EmptyData>> {
        // The ID is sent as a one-entry map under the key "workID".
        return service.deleteWork(mapOf("workID" to workId))
    }

    fun fetchWorkList(
        lifecycleOwner: LifecycleOwner,
        pageNo: Int,
        pageSize: Int = 10,
    ): Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>> {
        // Page values are sent as strings: pageNo 1 gives "1" and, by default, "10". The two
        // trailing arguments are always null.
        return service.requestRecommendList(pageNo.toString(), pageSize.toString(), null, null)
    }

}
