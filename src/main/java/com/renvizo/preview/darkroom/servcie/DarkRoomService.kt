/*
 * Declares a Retrofit GET endpoint that lists gameplay entries for an entranceId query value,
 * delivered as an RxJava Observable of the wrapped HttpResponse.
 */
package com.renvizo.preview.darkroom.servcie

import com.renvizo.network.bean.HttpResponse
import com.renvizo.preview.darkroom.bean.GameplayListResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface DarkRoomService {

    companion object{
        private const val PREFIX = "/"
    }
    /**
     * 黑房玩法列表查询
     * @param entranceId 玩法入口ID
     */
    @GET("${PREFIX}social/gameplay/list")
    fun getGameplayList(@Query("entranceId") entranceId: String): Observable<HttpResponse<GameplayListResponse>>

}
