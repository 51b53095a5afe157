/*
 * Retrofit interface for menu switches; SwitchProvider calls it without arguments, so menu_type
 * stays null and Retrofit omits it.
 */
package com.renvizo.main.service

import com.renvizo.main.bean.SwitchData
import com.renvizo.network.bean.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SwitchService {

    @GET("/social/menu/switches")
    fun requestMenuSwitches(@Query("menu_type") type: String? = null): Observable<HttpResponse<SwitchData>>
}
