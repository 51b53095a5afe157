/*
 * Declares one Retrofit-style call that sends the OS version, device name and CPU as query
 * parameters and emits an HttpResponse wrapping an untyped settings object as an RxJava
 * Observable.
 */
package com.renvizo.action;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.Query;

public interface ResourceService {

    Observable<HttpResponse<Object>> requestSdkSettings(
            @Query("os_version") String osVersion,
            @Query("device_name") String deviceName,
            @Query("cpu") String cpu
    );
}
