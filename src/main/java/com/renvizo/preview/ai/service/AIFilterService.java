/*
 * Retrofit interface for the HTTP endpoints that request, count and revoke filter recommendations,
 * and that create server-side tasks and then poll their status and result. Each method returns an
 * RxJava Observable whose value is the payload wrapped in HttpResponse. The request is sent only
 * once the Observable is subscribed.
 */
package com.renvizo.preview.ai.service;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.bean.FilterRecommendRequest;
import com.renvizo.preview.ai.bean.FilterRecommendResponse;
import com.renvizo.preview.ai.bean.FilterRevokeRequest;
import com.renvizo.preview.ai.bean.FilterRevokeResponse;
import com.renvizo.preview.ai.bean.OssAuthInfo;
import com.renvizo.preview.ai.bean.TaskCreateRequest;
import com.renvizo.preview.ai.bean.TaskCreateResponse;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.ai.bean.TaskStatusResponse;

import io.reactivex.Observable;

import response.FilterRecommendCountResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AIFilterService {

    @POST("/social/filter/recommend")
    Observable<HttpResponse<FilterRecommendResponse>> recommendFilter(@Body FilterRecommendRequest body);

    @GET("/social/filter/recommend/count")
    Observable<HttpResponse<FilterRecommendCountResponse>> getFilterRecommendCount();

    @POST("/social/filter/recommend/revoke")
    Observable<HttpResponse<FilterRevokeResponse>> revokeFilterRecommend(@Body FilterRevokeRequest body);

    @POST("/social/task/create")
    Observable<HttpResponse<TaskCreateResponse>> createTask(@Body TaskCreateRequest body);

    /**
     * Status and result take the same task id, sent under the query key taskID, so both calls
     * refer to the same task.
     */
    @GET("/social/task/status")
    Observable<HttpResponse<TaskStatusResponse>> getTaskStatus(@Query("taskID") String taskId);

    @GET("/social/task/result")
    Observable<HttpResponse<TaskResultResponse>> getTaskResult(@Query("taskID") String taskId);

    /**
     * The argument is named suffixName but is sent under the query key model.
     */
    @GET("/sts")
    Observable<HttpResponse<OssAuthInfo>> getOSSAuth(@Query("model") String suffixName);
}
