/*
 * Retrofit declaration that posts a list of user behavior events, each a name-to-value map, as one
 * request body through an RxJava Observable.
 */
package com.renvizo.network.event;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EventService {

    @POST("/report/v1/user/behavior/events")
    Observable<HttpResponse<Object>> updateLoadEvent(
            @Body List<Map<String, Object>> paramMaps
    );
}
