/*
 * Retrofit declarations that read server configuration by type and code and list resource spaces,
 * each emitted as an RxJava Observable of the wrapped response.
 */
package com.renvizo.network.service;

import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.OperationTag;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigService {
    /**
     * Both query values are sent as given.
     */
    @GET("/config")
    Observable<HttpResponse<ConfigBean>> requestConfig(
            @Query("type") String type,
            @Query("code") String code
    );

    @GET("/social/resource_space/list")
    Observable<HttpResponse<OperationTag>> requestResourceSpace();

}
