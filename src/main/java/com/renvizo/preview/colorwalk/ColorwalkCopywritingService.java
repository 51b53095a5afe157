/*
 * Declares the Retrofit endpoint that posts a copywriting request body and emits the wrapped
 * copywriting result as an RxJava Observable.
 */
package com.renvizo.preview.colorwalk;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import copywriting.CopywritingRequest;
import copywriting.CopywritingResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ColorwalkCopywritingService {
    @POST("/social/colorwork/copywriting")
    Observable<HttpResponse<CopywritingResult>> requestCopywriting(@Body CopywritingRequest request);
}
