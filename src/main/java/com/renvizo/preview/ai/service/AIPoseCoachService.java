/*
 * Retrofit interface for the pose coach backend; every call sends the ai authentication scope
 * header and returns an Observable wrapping an HttpResponse. One group of calls handles tasks:
 * creating one from a request body, reading its status and result by id, reporting on it, and
 * retrying its wireframe. A second group reads, redeems and resets the pose invite state, and all
 * three return the same PoseInviteStatusResponse.
 */
package com.renvizo.preview.ai.service;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.bean.PoseInviteStatusResponse;
import com.renvizo.preview.ai.bean.PoseTaskCreateRequest;
import com.renvizo.preview.ai.bean.PoseTaskReportRequest;
import com.renvizo.preview.ai.bean.PoseTaskResultResponse;
import com.renvizo.preview.ai.bean.PoseWireframeRetryRequest;
import com.renvizo.preview.ai.bean.PoseWireframeRetryResponse;
import com.renvizo.preview.ai.bean.TaskCreateResponse;
import com.renvizo.preview.ai.bean.TaskStatusResponse;

import aimodel.CancelStyleUpdateListener;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AIPoseCoachService {
    @Headers("X-Kapi-Authentication-Scope: ai")
    @POST("/social/task/create")
    Observable<HttpResponse<TaskCreateResponse>> createPoseTask(@Body PoseTaskCreateRequest poseTaskCreateRequest);

    @GET("/social/pose_invite/status")
    @Headers("X-Kapi-Authentication-Scope: ai")
    Observable<HttpResponse<PoseInviteStatusResponse>> getPoseInviteStatus();

    /**
     * Result and status both send the task id as the query parameter spelled taskID, so that
     * spelling must match the server.
     */
    @GET("/social/task/result")
    @Headers("X-Kapi-Authentication-Scope: ai")
    Observable<HttpResponse<PoseTaskResultResponse>> getPoseTaskResult(@Query("taskID") String taskId);

    @GET("/social/task/status")
    @Headers("X-Kapi-Authentication-Scope: ai")
    Observable<HttpResponse<TaskStatusResponse>> getPoseTaskStatus(@Query("taskID") String taskId);

    /**
     * The redeem body is serialized from a CancelStyleUpdateListener object.
     */
    @Headers("X-Kapi-Authentication-Scope: ai")
    @POST("/social/pose_invite/redeem")
    Observable<HttpResponse<PoseInviteStatusResponse>> redeemPoseInvite(@Body CancelStyleUpdateListener cancelStyleUpdateListener);

    /**
     * The reply payload is typed as plain Object, so its content is not mapped to a bean.
     */
    @Headers("X-Kapi-Authentication-Scope: ai")
    @POST("/social/task/report")
    Observable<HttpResponse<Object>> reportPoseTask(@Body PoseTaskReportRequest poseTaskReportRequest);

    /**
     * Reset sends no body and returns the same invite status type as the status and redeem calls.
     */
    @Headers("X-Kapi-Authentication-Scope: ai")
    @POST("/social/pose_invite/reset")
    Observable<HttpResponse<PoseInviteStatusResponse>> resetPoseInvite();

    @Headers("X-Kapi-Authentication-Scope: ai")
    @POST("/social/task/pose_coach/wireframe/retry")
    Observable<HttpResponse<PoseWireframeRetryResponse>> retryPoseWireframe(@Body PoseWireframeRetryRequest poseWireframeRetryRequest);
}
