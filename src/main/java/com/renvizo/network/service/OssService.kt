/*
 * Retrofit declaration of a GET to /sts with the model as a query parameter, yielding an
 * observable of the wrapped authorization response.
 */
package com.renvizo.network.service

import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.bean.OssAuthInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface OssService {
    @GET("/sts")
    fun requestUpdateInfo(@Query("model") model: String): Observable<HttpResponse<OssAuthInfo>>
}
