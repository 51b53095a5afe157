/*
 * Declares the comment endpoints as Retrofit suspend functions. They cover top-level and child
 * comment pages, posting, liking and deleting. Each call suspends until the response arrives and
 * returns the body wrapped in BaseData. The two list calls share pageNo/pageSize paging plus an
 * anchorPoinitCommentIndexID value. They differ only in being keyed by workID or replyID and in
 * the item type of the CommentListResp.
 */
package com.sensetime.community.service

import com.sensetime.community.base.BaseData
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentCommitReq
import com.sensetime.community.bean.CommentDeleteReq
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentLikeReq
import com.sensetime.community.bean.CommentListResp

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommentService {

    /**
     * 获取一级评论列表
     */
    @GET("/social/comment/list")
    suspend fun fetchCommentList(
        @Query("workID") workId: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("anchorPoinitCommentIndexID") focusReplyId: String?,
    ): BaseData<CommentListResp<CommentDetail>>

    /**
     * 获取二级评论列表
     */
    @GET("/social/comment/detail/list")
    suspend fun fetchChildCommentList(
        @Query("replyID") replyId: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("anchorPoinitCommentIndexID") focusReplyId: String?,
    ): BaseData<CommentListResp<CommentChildDetail>>

    /**
     * Returns the posted comment as a CommentDetail, unlike the like and delete calls, which
     * answer with a plain String.
     */
    @POST("/social/comment/addreply")
    suspend fun commitComment(@Body body: CommentCommitReq): BaseData<CommentDetail>

    @POST("/social/comment/like/receive")
    suspend fun likeComment(@Body body: CommentLikeReq): BaseData<String>

    /**
     * Takes a typed CommentDeleteReq body; the interface adds no query values.
     */
    @POST("/social/comment/delreply")
    suspend fun deleteComment(@Body body: CommentDeleteReq): BaseData<String>

}
