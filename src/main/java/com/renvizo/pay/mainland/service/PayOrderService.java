/*
 * Declares the Retrofit endpoints for creating a subscription order and querying its status, each
 * returned as an RxJava Observable of HttpResponse. Both calls send the expected account session
 * generation in a header; creation posts a free-form JSON map, and the query passes the trade
 * number as the outTradeNo parameter.
 */
package com.renvizo.pay.mainland.service;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.pay.mainland.bean.MainlandOrderBean;
import com.renvizo.pay.mainland.bean.MainlandOrderStatusBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PayOrderService {
    //创建订单接口
    @POST("/order/subscribe")
    Observable<HttpResponse<MainlandOrderBean>> requestOrder(
            @Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration,
            @Body Map<String, Object> jsonBody
    );

    //查询订单状态
    @GET("/order/query")
    Observable<HttpResponse<MainlandOrderStatusBean>> checkOrder(
            @Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration,
            @Query("outTradeNo") String outTradeNO
    );
}
