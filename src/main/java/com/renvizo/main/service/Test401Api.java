package com.renvizo.main.service;

import com.google.gson.JsonObject;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * A call that needs the access token (the laboratory's 401 test): with an expired token the server
 * answers 401 and the network layer refreshes the token and retries.
 */
public interface Test401Api {
    @GET("/user")
    Observable<HttpResponse<JsonObject>> test401();
}
