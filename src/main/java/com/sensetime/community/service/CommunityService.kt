/*
 * Declares the community REST endpoints as Retrofit methods that return RxJava Observables of
 * HttpResponse. They cover user profiles and verification status, work feeds, person work, like,
 * follow and fan lists, like and relation actions, work management, feedback, resource feeds,
 * publishing and activities. Nothing is sent until a caller subscribes, and each subscription
 * issues its own request. The person lists and the cursor feeds share one paging shape: pageNo and
 * pageSize plus lastOrderScore and lastWorkID, all passed as Strings and written into the query as
 * given.
 */
package com.sensetime.community.service

import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.ActivityListBean
import com.sensetime.community.bean.EmptyData
import com.sensetime.community.bean.FeedbackParams
import com.sensetime.community.bean.FilterRecordsData
import com.sensetime.community.bean.FollowListData
import com.sensetime.community.bean.ImageResourceInfo
import com.sensetime.community.bean.LikeReceiveParams
import com.sensetime.community.bean.PersonFollowListData
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveData
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.bean.UserInfo
import com.sensetime.community.bean.UserStatus
import com.sensetime.community.bean.UvSaveBean
import com.sensetime.community.bean.UvSaveParam
import com.sensetime.community.bean.WorkDetail

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * requestOtherUerInfo fills the {id} path segment and the targetUserID query from two separate
 * arguments. The verification-status path has no leading slash, so Retrofit resolves it against
 * the base URL's path rather than from the host root.
 */
interface CommunityService {

    //获取用户详情
    @GET("/user")
     fun requestUerInfo(@Query("targetUserID")targetUserID :String):
             Observable<HttpResponse<UserInfo>>

    //获取他人用户详情
    @GET("/user/otheruser/{id}")
     fun requestOtherUerInfo(@Path("id")targetUserID :String,
                             @Query("targetUserID")id :String):
             Observable<HttpResponse<UserInfo>>

    //获取用户认证状态
    @GET("social/user/verification/status")
     fun requestUserStatus():
             Observable<HttpResponse<UserStatus>>


    /**
     * 获取推荐列表
     */
    @GET("/social/recommend/list")
    fun getRecommendList(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>>

    /**
     * 我的作品
     * 他人的作品
     */
    @GET("/social/person/work/list")
     fun requestMyWorkList(
        @Query("targetUserID") targetUserID: String ,
        @Query("pageNo")pageNo :String,
        @Query("pageSize")pageSize :String,
        @Query("lastOrderScore")lastOrderScore :String?,
        @Query("lastWorkID")lastWorkID :String?

    ):
            Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>>

    /**
     * Uses the same parameters as requestMyWorkList but lists the works the target user liked.
     * Every parameter is a non-null String, so all five always appear in the query, even when a
     * caller passes an empty cursor.
     */
    @GET("/social/person/work/like/list")
     fun requestMyLikeList(@Query("targetUserID") targetUserID: String ,
                                        @Query("pageNo")pageNo :String,
                                        @Query("pageSize")pageSize :String,
                                        @Query("lastOrderScore")lastOrderScore :String?,
                                        @Query("lastWorkID")lastWorkID :String?

    ):
            Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>>


    /**
     * Takes the same cursor parameters, lastWorkID included, but returns a PersonFollowListData
     * wrapper instead of a BaseListDataBean page.
     */
    @GET("/social/person/follow/list")
     fun requestPersonFollowList(@Query("targetUserID") targetUserID: String? ,
                                             @Query("pageNo")pageNo :String,
                                             @Query("pageSize")pageSize :String,
                                             @Query("lastOrderScore")lastOrderScore :String?,
                                             @Query("lastWorkID")lastWorkID :String?

    ):
            Observable<HttpResponse<PersonFollowListData>>


    /**
     * Posts a typed RelationReceiveParams body and answers with RelationReceiveData rather than
     * EmptyData.
     */
    @POST("/social/relation/receive")
    fun postRelationReceive(@Body  params: RelationReceiveParams):
            Observable<HttpResponse<RelationReceiveData>>

    /**
     * Items come back as RecommendUser inside the shared BaseListDataBean page, unlike the follow
     * list's own wrapper.
     */
    @GET("/social/person/fan/list")
     fun requestPersonFanList(@Query("targetUserID") targetUserID: String? ,
                                          @Query("pageNo")pageNo :String,
                                          @Query("pageSize")pageSize :String,
                                          @Query("lastOrderScore")lastOrderScore :String?,
                                          @Query("lastWorkID")lastWorkID :String?

    ):
            Observable<HttpResponse<BaseListDataBean<RecommendUser>>>

    /**
     * Paged by pageNo and pageSize only, with no score or work cursor.
     */
    @GET("/social/recommend/man/list")
     fun requestRecommendUserList( @Query("pageNo")pageNo :String,
                                                @Query("pageSize")pageSize :String

    ):
            Observable<HttpResponse<BaseListDataBean<RecommendUser>>>

    /**
     * Hits the same /social/recommend/list path as getRecommendList, but takes paging as Strings
     * and adds the lastOrderScore and lastWorkID cursor; both return RecommendItemBean pages.
     */
    @GET("/social/recommend/list")
     fun requestRecommendList( @Query("pageNo")pageNo :String,
                                            @Query("pageSize")pageSize :String,
                                            @Query("lastOrderScore")lastOrderScore :String?,
                                            @Query("lastWorkID")lastWorkID :String?

    ):
            Observable<HttpResponse<BaseListDataBean<RecommendItemBean>>>

    /**
     * Pages like requestRecommendList but returns FollowListData instead of a BaseListDataBean.
     */
    @GET("/social/recommend/follow/list")
     fun requestRecommendFollowList( @Query("pageNo")pageNo :String,
                                                  @Query("pageSize")pageSize :String,
                                                  @Query("lastOrderScore")lastOrderScore :String?,
                                                  @Query("lastWorkID")lastWorkID :String?

    ):
            Observable<HttpResponse<FollowListData>>

    /**
     * Fetches one work by workID, with sourceFrom sent as a second query value.
     */
    @GET("/social/recommend/work/detail")
     fun requestWorkDetail( @Query("workID")workID :String,
                                         @Query("sourceFrom")sourceFrom :String

    ):
            Observable< HttpResponse<WorkDetail> >


    /**
     * Answers with only a String payload inside HttpResponse.
     */
    @POST("/social/work/like/receive")
     fun postLike(@Body  params: LikeReceiveParams):
             Observable< HttpResponse<String> >

    /**
     * The body is an untyped map, so the interface fixes no key names; only the entries a caller
     * puts in are sent.
     */
    @POST("/social/work/del")
     fun deleteWork(@Body  params: Map<String,String>):
             Observable< HttpResponse< EmptyData > >

    /**
     * Takes the same free-form map body and EmptyData reply as deleteWork.
     */
    @POST("/social/user/update")
     fun updateUserInfo(@Body  params: Map<String,String>):
             Observable< HttpResponse< EmptyData > >

    /**
     * Same map body and EmptyData reply as deleteWork and updateUserInfo; only the path differs.
     */
    @POST("/social/work/disinterest")
     fun disinterest(@Body  params: Map<String,String>):
             Observable< HttpResponse< EmptyData > >
    
    /**
     * Unlike the neighbouring work actions, this one takes a typed FeedbackParams body.
     */
    @POST("/social/work/feedback")
     fun postFeedback(@Body  params: FeedbackParams):
             Observable< HttpResponse< EmptyData > >

    /**
     * 请求指定资源的推荐作品列表
     */
    @GET("/social/recommend/resource/list")
    fun requestFilterRecommendList(
        @Query("deviceResourceID")deviceResourceID :String,
        @Query("workType")workType :Int,
        @Query("pageNo")pageNo :String,
        @Query("pageSize")pageSize :String

    ):
            Observable< HttpResponse<FilterRecordsData> >

    /**
     * Sits under the same /social/recommend/resource path as requestFilterRecommendList; it posts
     * a typed UvSaveParam and answers with UvSaveBean.
     */
    @POST("/social/recommend/resource/uv/save")
     fun uvSave(@Body  params: UvSaveParam):
            Observable< HttpResponse<UvSaveBean> >

    /**
     * Answers with the published work as a RecommendItemBean, the same item type the feeds return.
     */
    @POST("/social/work/publish")
     fun publishContent(@Body params: ImageResourceInfo):
            Observable<HttpResponse<RecommendItemBean>>

    /**
     * Takes no parameters and returns the whole list in one ActivityListBean, with no paging.
     */
    @GET("/social/activity/info/list")
    fun requestActivityList():
            Observable<HttpResponse<ActivityListBean>>

}
