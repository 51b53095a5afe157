/*
 * Declares Retrofit endpoints that list resources and transitions, fetch one device's details and
 * redeem filters one at a time or in a batch. Each method returns a cold RxJava Observable, so
 * nothing is sent until it is subscribed.
 */
package com.renvizo.preview.service;

import com.renvizo.base.basebean.BatchExchangeFilterParamBean;
import com.renvizo.base.basebean.BatchExchangeFilterResultBean;
import com.renvizo.base.basebean.ExchangeFilterParamBean;
import com.renvizo.base.basebean.ExchangeFilterResultBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.bean.DeviceDetailBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import resource.DeviceInfo;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Two methods share the list endpoint: one decodes into the HttpResponse wrapper, and the raw one
 * hands back the body undecoded, which the subscriber must read or close. deviceId is URL-encoded
 * into the detail path.
 */
public interface ThemeService {

    /**
     * 请求设备信息
     */
    @GET("/resource/v2/list")
    Observable<HttpResponse<List<DeviceInfo>>> requestDeviceList();

    /**
     * 请求设备信息
     */
    @GET("/resource/v2/list")
    Observable<ResponseBody> requestDeviceListRaw();

    /**
     * 请求转场滤镜信息
     */
    @GET("/resource/transition/list")
    Observable<HttpResponse<List<DeviceInfo>>> requestTransitionList();

    /**
     * 请求设备详情信息
     */
    @GET("/resource/v2/device/info/{deviceId}")
    Observable<HttpResponse<DeviceDetailBean>> requestDeviceDetail(@Path("deviceId") String deviceId,@Query("isTypeNewVersion") int isTypeNewVersion);

    /**
     * 兑换滤镜信息
     */
    @POST("/social/redemption/redeem")
    Observable<HttpResponse<ExchangeFilterResultBean>> exchangeFilter(@Body ExchangeFilterParamBean exchangeFilterParamBean);

    /**
     * 批量兑换滤镜信息
     */
    @POST("/social/blind_box/redeem/batch")
    Observable<HttpResponse<BatchExchangeFilterResultBean>> batchExchangeFilter(@Body BatchExchangeFilterParamBean batchExchangeFilterParamBean);
}
