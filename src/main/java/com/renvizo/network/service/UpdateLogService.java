/*
 * Retrofit declarations that upload a file request body and send a feedback map, both returning a
 * wrapped response through RxJava.
 */
package com.renvizo.network.service;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UpdateLogBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UpdateLogService {
    @POST("/oss/upload")
    Observable<HttpResponse<UpdateLogBean>> uploadFile(@Body RequestBody body);

    @POST("/idea")
    Observable<HttpResponse<String>> sendFeedback(@Body Map<String, String> param);
}
