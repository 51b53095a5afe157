/*
 * Retrofit interface declaring a GET request for the entrance list, filtered by display location
 * and returned as an RxJava Observable.
 */
package com.renvizo.main.service

import com.renvizo.main.bean.EntranceData
import com.renvizo.network.bean.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface EntranceService {

    @GET("/social/entrance/list")
    fun getEntranceList(@Query("displayLocation") displayLocation: String?): Observable<HttpResponse<EntranceData>>
}
