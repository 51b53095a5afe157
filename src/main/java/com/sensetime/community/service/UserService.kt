/*
 * Declares a Retrofit interface for user profiles; each call returns an RxJava Observable wrapping
 * HttpResponse, so requests run only when subscribed.
 */
package com.sensetime.community.service

import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.bean.EmptyData
import com.sensetime.community.bean.UserInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {

    /**
     * The userId argument becomes the targetUserID query parameter.
     */
    @GET("/user")
    fun requestUerInfo(@Query("targetUserID") userId: String) : Observable<HttpResponse<UserInfo>>
    /**
     * The map is sent as the request body, and the reply carries only EmptyData.
     */
    @POST("/social/user/update")
    fun updateUserInfo(@Body params: Map<String, String>) : Observable<HttpResponse<EmptyData>>
}
