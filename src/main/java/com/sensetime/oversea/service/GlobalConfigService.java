/*
 * Retrofit endpoint: a GET to the global config path returns an observable HTTP response wrapping
 * the app-wide GlobalConfig.
 */
package com.sensetime.oversea.service;

import com.renvizo.network.bean.HttpResponse;

import globalconfig.GlobalConfig;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface GlobalConfigService {

    @GET("/social/global/config")
    Observable<HttpResponse<GlobalConfig>> requestGlobalConfig();
}
