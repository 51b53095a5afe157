/*
 * Retrofit interface that asks the ai-scoped /sts endpoint for OSS auth info for a given model,
 * sending the expected account session generation as a request header.
 */
package com.renvizo.preview.ai.service;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.bean.OssAuthInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface AIOssService {
    @GET("/sts")
    @Headers("X-Kapi-Authentication-Scope: ai")
    Observable<HttpResponse<OssAuthInfo>> getAuth(@Header("X-Kapi-Expected-Account-Session-Generation") String expectedSessionGeneration, @Query("model") String model);
}
