/*
 * Retrofit endpoint that posts to the pose invite reset path and emits a generic HttpResponse.
 */
package com.renvizo.main.service;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface PoseInviteResetApi {
    @POST("/social/pose_invite/reset")
    Observable<HttpResponse<Object>> resetPoseInvite();
}
