package com.renvizo.beauty.data;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * License 服务
 */
public interface LicenceService {
    /**
     * 获取 license 名字
     */
    @GET("/config")
    Observable<HttpResponse<LicenceNameBean>> requestLicenseName(@Query("type") String package_name, @Query("code") String app_id);
}
