/*
 * Declares a Retrofit GET endpoint whose response is emitted as an RxJava Observable wrapping an
 * untyped HttpResponse payload.
 */
package com.renvizo.preview.service;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface CompositionEyeMaterialService {
    /**
     * 活动期间所需要的资源素材
     */
    @GET("/social/api/v1/composition/activity/material")
    Observable<HttpResponse<Object>> requestActivityMaterial();
}
