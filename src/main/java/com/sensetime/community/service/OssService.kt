/*
 * Declares one Retrofit GET to /sts that sends a model string as a query value and emits the
 * OssAuthInfo response on subscription.
 */
package com.sensetime.community.service

import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.bean.OssAuthInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface OssService {

    //获取OSS授权信息
    @GET("/sts")
    fun requestUpdateInfo(@Query("model")model :String):
            Observable<HttpResponse<OssAuthInfo>>

}
