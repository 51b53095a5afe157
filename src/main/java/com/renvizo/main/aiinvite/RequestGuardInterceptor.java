package com.renvizo.main.aiinvite;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets the AI invite clients (0 availability, 1 requests) reach only the feature's own server:
 * a request to any other origin, or while the feature is off, fails before it is sent.
 */
public final class RequestGuardInterceptor implements Interceptor {
    public final int source;

    public RequestGuardInterceptor(int source) {
        this.source = source;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String base = AIInviteEnvironment.getBaseUrl();
        if (!AIInviteEnvironment.isEnabled() || base == null || !request.url().toString().startsWith(base)) {
            throw new IOException("request unavailable");
        }
        return chain.proceed(request);
    }
}
