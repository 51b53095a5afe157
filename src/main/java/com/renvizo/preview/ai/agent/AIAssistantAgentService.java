/*
 * Retrofit declaration of the chat endpoint: it POSTs the request as the body with a fixed
 * authentication-scope header and an optional expected account-session-generation header, which
 * Retrofit leaves out when the value is null.
 */
package com.renvizo.preview.ai.agent;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AIAssistantAgentService {

    @Headers({"X-Kapi-Authentication-Scope: ai"})
    @POST("/camera-assistant/chat")
    Observable<AIAssistantAgentResponse> chat(@Body AIAssistantAgentRequest request,
                                              @Header("X-Kapi-Expected-Account-Session-Generation")
                                              @Nullable String expectedAccountSessionGeneration);
}
