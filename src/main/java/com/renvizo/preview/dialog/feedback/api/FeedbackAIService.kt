package com.renvizo.preview.dialog.feedback.api

import com.renvizo.network.bean.HttpResponse
import com.renvizo.preview.dialog.feedback.bean.FeedbackLabelsResponse
import com.renvizo.preview.dialog.feedback.bean.FeedbackRevokeRequest
import com.renvizo.preview.dialog.feedback.bean.FeedbackSubmitRequest
import com.renvizo.preview.dialog.feedback.bean.FeedbackSubmitResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 反馈标签相关接口
 */
interface FeedbackAIService {

    /**
     * 提交反馈任务
     */
    @POST("/social/ai_feedback/submit")
    fun submitFeedback(@Body request: FeedbackSubmitRequest): Observable<HttpResponse<FeedbackSubmitResponse>>

    /**
     * 撤销用户反馈
     */
    @POST("/social/ai_feedback/revoke")
    fun revokeFeedback(@Body request: FeedbackRevokeRequest): Observable<HttpResponse<Any>>

    /**
     * 获取反馈标签
     */
    @GET("/social/ai_feedback/labels")
    fun getFeedbackLabels(@Query("entranceId") entranceId: String): Observable<HttpResponse<FeedbackLabelsResponse>>
}
