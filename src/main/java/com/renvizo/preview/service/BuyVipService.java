/*
 * Declares Retrofit endpoints for subscription ordering: creating an order, querying one by trade
 * number and fetching plan info. Each call returns an RxJava Observable wrapping the server's
 * HttpResponse, so nothing is sent until it is subscribed.
 */
package com.renvizo.preview.service;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.bean.CheckOrderBean;
import com.renvizo.preview.bean.OrderBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BuyVipService {

    @POST("/order/subscribe")
    Observable<HttpResponse<OrderBean>> requestOrder(@Body Map<String, Long> params);

    @GET("/order/query")
    Observable<HttpResponse<CheckOrderBean>> checkOrder(@Query("outTradeNo") String outTradeNo);

    @GET("/subscribe/info")
    Observable<HttpResponse<List<SubscribeBean>>> requestSubscribeInfo();

    /**
     * country and platform go out as query parameters, and Retrofit leaves off any parameter whose
     * value is null.
     */
    @GET("/social/v2/subscribe/info")
    Observable<HttpResponse<Object>> requestV2SubscribeInfo(@Query("country") String country,
                                                            @Query("platform") String platform);
}
