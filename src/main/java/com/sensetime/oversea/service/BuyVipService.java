package com.sensetime.oversea.service;

import com.google.gson.annotations.SerializedName;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.network.bean.HttpResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The app server's calls of the oversea purchase pages. */
public interface BuyVipService {

    /** The plans the purchase page offers (each names its store product). */
    @GET("/social/v2/subscribe/info")
    Observable<HttpResponse<SubscribeListBean>> requestSubscribeJson();

    /** Has the server check a store purchase (packageName, productId, purchaseToken) and answer its expiry. */
    @POST("/subscribe/google/info")
    Observable<HttpResponse<GoogleSubscribeInfo>> requestGoogleSubscribeInfo(@Body Map<String, String> params);

    /** The server's record of a store subscription. */
    final class GoogleSubscribeInfo {
        @SerializedName("expiryTimeMillis")
        public long expiryTimeMillis;
    }
}
