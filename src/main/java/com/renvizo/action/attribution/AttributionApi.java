/*
 * Retrofit interface: reportAttribution POSTs an AttributionRequest as the JSON body to the
 * relative path "report" and returns an RxJava Observable of the untyped response.
 */
package com.renvizo.action.attribution;

import io.reactivex.Observable;

import attribution.AttributionRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AttributionApi {
    /**
     * @noinspection unused
     */
    @POST("report")
    Observable<Object> reportAttribution(
            @Body AttributionRequest attributionRequest
    );
}
