/*
 * Declares two Retrofit POST endpoints that send a request body and return an RxJava Observable of
 * an HttpResponse wrapping a CopywritingResult: one generates movie-frame copywriting, the other
 * translates it.
 */
package com.renvizo.preview.film;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import copywriting.CopywritingRequest;
import copywriting.CopywritingResult;
import copywriting.TranslateRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FilmCopywritingService {

    @POST("/social/movie_frame/copywriting")
    Observable<HttpResponse<CopywritingResult>> requestCopywriting(@Body CopywritingRequest request);

    @POST("/social/movie_frame/copywriting/translate")
    Observable<HttpResponse<CopywritingResult>> translate(@Body TranslateRequest request);
}
