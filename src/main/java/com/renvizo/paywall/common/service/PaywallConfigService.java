/*
 * Retrofit interface with a single GET call that fetches the subscription info list. The call
 * sends an AI authentication-scope header, and its result comes back as an RxJava Observable
 * wrapping an HttpResponse.
 */
package com.renvizo.paywall.common.service;

import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface PaywallConfigService {

    @GET("/social/v2/subscribe/info")
    @Headers("X-Kapi-Authentication-Scope: ai")
    Observable<HttpResponse<SubscribeListBean>> requestSubscribeInfo();

}
